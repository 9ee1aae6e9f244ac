/*
 * Suspends on the shared service's getSystem call, with its return type inferred from that method.
 */
package com.velnetia.cat.model.repository

import com.velnetia.cat.model.api.CatRetrofitClient

suspend fun getSystem() = CatRetrofitClient.service.getSystem()
