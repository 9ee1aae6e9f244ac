/*
 * Sends the request body to loginservice's refreshToken call, not to service like the other
 * repository calls.
 */
package com.velnetia.cat.model.repository

import com.velnetia.cat.model.api.CatRetrofitClient
import okhttp3.RequestBody

internal suspend fun refreshToken(body: RequestBody) = CatRetrofitClient.loginservice.refreshToken(body)
