/*
 * Suspends on the shared CatRetrofitClient service's getMyInvitees call and returns its result
 * unchanged.
 */
package com.velnetia.cat.model.repository

import com.velnetia.cat.model.api.CatRetrofitClient

suspend fun getMyInvitees() = CatRetrofitClient.service.getMyInvitees()
