/*
 * Passes the given request body unchanged to the service's getAppUpdateNumber call and returns
 * that call's result.
 */
@file:JvmMultifileClass
@file:JvmName("MainRepositoryKt")

package com.velnetia.cat.model.repository

import com.velnetia.cat.model.api.CatRetrofitClient
import okhttp3.RequestBody

suspend fun getAppUpdateNumber(body: RequestBody) = CatRetrofitClient.service.getAppUpdateNumber(body)
