/*
 * Passes the request body to the shared client's receive call and suspends until it returns.
 */
package com.velnetia.cat.model.repository

import com.velnetia.cat.model.api.CatRetrofitClient
import okhttp3.RequestBody

internal suspend fun receive(body: RequestBody) = CatRetrofitClient.service.receive(body)
