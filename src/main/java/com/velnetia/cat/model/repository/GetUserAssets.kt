/*
 * Takes no arguments and returns whatever the shared service's getUserAssets call yields.
 */
package com.velnetia.cat.model.repository

import com.velnetia.cat.model.api.CatRetrofitClient

suspend fun getUserAssets() = CatRetrofitClient.service.getUserAssets()
