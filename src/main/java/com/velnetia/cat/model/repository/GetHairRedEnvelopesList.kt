@file:JvmMultifileClass
@file:JvmName("MainRepositoryKt")

package com.velnetia.cat.model.repository

import com.velnetia.cat.model.api.CatRetrofitClient
import okhttp3.RequestBody

/**
 * 获取发出的红包列表
 * @param body 请求参数
 */
suspend fun getHairRedEnvelopesList(body: @JvmSuppressWildcards RequestBody) = CatRetrofitClient.service.getHairRedEnvelopesList(body)
