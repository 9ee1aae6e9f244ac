/*
 * Passes the id straight to the shared service's getRedAdvertising call and returns its result.
 */
package com.velnetia.cat.model.repository

import com.velnetia.cat.model.api.CatRetrofitClient

suspend fun getRedAdvertising(id:Long) = CatRetrofitClient.service.getRedAdvertising(id)
