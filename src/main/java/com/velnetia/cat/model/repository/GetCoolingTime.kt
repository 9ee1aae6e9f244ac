@file:JvmMultifileClass
@file:JvmName("MainRepositoryKt")

package com.velnetia.cat.model.repository

import com.velnetia.cat.model.api.CatRetrofitClient

/**
 * 获取冷却时间
 */
suspend fun getCoolingTime() = CatRetrofitClient.service.getCoolingTime()
