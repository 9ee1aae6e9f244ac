@file:JvmMultifileClass
@file:JvmName("MainRepositoryKt")

package com.velnetia.cat.model.repository

import com.velnetia.cat.model.api.CatRetrofitClient
import okhttp3.RequestBody

/**
 * 修改红包
 * @param body 修改红包参数
 */
suspend fun editRedpacket(body: @JvmSuppressWildcards RequestBody) = CatRetrofitClient.service.editRedpacket(body)
