/*
 * Hands the caller-built request body unchanged to the shared service's getProfitRanking call and
 * returns its result.
 */
package com.velnetia.cat.model.repository

import com.velnetia.cat.model.api.CatRetrofitClient
import okhttp3.RequestBody

suspend fun getProfitRanking(body: RequestBody) = CatRetrofitClient.service.getProfitRanking(body)
