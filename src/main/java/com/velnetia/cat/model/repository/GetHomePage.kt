@file:JvmMultifileClass
@file:JvmName("MainRepositoryKt")

package com.velnetia.cat.model.repository

import com.velnetia.cat.model.api.CatRetrofitClient
import okhttp3.RequestBody

/**
 * 主页数据获取
 * @param body 请求参数
 */
suspend fun getHomePage(body: @JvmSuppressWildcards RequestBody) = CatRetrofitClient.service.HomePage(body)
