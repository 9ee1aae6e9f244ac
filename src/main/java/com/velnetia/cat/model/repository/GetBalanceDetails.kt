@file:JvmMultifileClass
@file:JvmName("MainRepositoryKt")

package com.velnetia.cat.model.repository

import com.velnetia.cat.model.api.CatRetrofitClient
import okhttp3.RequestBody

/**
 * 获取提现纪录
 * @param body 请求参数
 */
suspend fun getBalanceDetails(body: @JvmSuppressWildcards RequestBody) = CatRetrofitClient.service.getBalanceDetails(body)
