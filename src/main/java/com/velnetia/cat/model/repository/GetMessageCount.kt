@file:JvmMultifileClass
@file:JvmName("MainRepositoryKt")

package com.velnetia.cat.model.repository

import com.velnetia.cat.model.api.CatRetrofitClient

/**
 * 获取消息计数
 */
suspend fun getMessageCount() = CatRetrofitClient.service.getMessageCount()
