/*
 * Passes the id unchanged to the service's getRedEnvelopes call, suspending until that call
 * returns.
 */
package com.velnetia.cat.model.repository

import com.velnetia.cat.model.api.CatRetrofitClient

suspend fun getRedEnvelopes(id:Long) = CatRetrofitClient.service.getRedEnvelopes(id)
