/*
 * Takes no arguments, suspends on the shared service's getRedNumber call and returns its result.
 */
package com.velnetia.cat.model.repository

import com.velnetia.cat.model.api.CatRetrofitClient

suspend fun getRedNumber() = CatRetrofitClient.service.getRedNumber()
