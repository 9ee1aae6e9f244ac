/*
 * Forwards the caller's request body to the service's getReceiveRedEnvelopesList call, taking its
 * return type from that method.
 */
package com.velnetia.cat.model.repository

import com.velnetia.cat.model.api.CatRetrofitClient
import okhttp3.RequestBody

suspend fun getReceiveRedEnvelopesList(body: RequestBody) = CatRetrofitClient.service.getReceiveRedEnvelopesList(body)
