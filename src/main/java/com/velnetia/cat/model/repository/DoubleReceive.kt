/*
 * Forwards a request body to the service's doubleReceive call; Java callers reach it through the
 * MainRepositoryKt facade class.
 */
@file:JvmMultifileClass
@file:JvmName("MainRepositoryKt")

package com.velnetia.cat.model.repository

import com.velnetia.cat.model.api.CatRetrofitClient
import okhttp3.RequestBody

suspend fun doubleReceive(body: @JvmSuppressWildcards RequestBody) = CatRetrofitClient.service.doubleReceive(body)
