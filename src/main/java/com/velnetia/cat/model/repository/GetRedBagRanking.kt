/*
 * Sends the caller-built request body through the shared service's getRedBagRanking call and
 * returns its result.
 */
package com.velnetia.cat.model.repository

import com.velnetia.cat.model.api.CatRetrofitClient
import okhttp3.RequestBody

suspend fun getRedBagRanking(body: RequestBody) = CatRetrofitClient.service.getRedBagRanking(body)
