/*
 * Forwards the caller-built request body unchanged to the shared service's getRedPay call and
 * returns its result.
 */
package com.velnetia.cat.model.repository

import com.velnetia.cat.model.api.CatRetrofitClient
import okhttp3.RequestBody

suspend fun getRedPay(body: RequestBody) = CatRetrofitClient.service.getRedPay(body)
