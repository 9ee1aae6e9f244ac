@file:JvmMultifileClass
@file:JvmName("MainRepositoryKt")

package com.velnetia.cat.model.repository

import com.velnetia.cat.model.api.CatRetrofitClient

/**
 * 获取最新版本信息
 */
suspend fun getAppNumber(isAndroid: Boolean) = CatRetrofitClient.service.getAppNumber(isAndroid)
