/*
 * Calls the service's getLookNumber with no arguments and returns its result directly.
 */
@file:JvmMultifileClass
@file:JvmName("MainRepositoryKt")

package com.velnetia.cat.model.repository

import com.velnetia.cat.model.api.CatRetrofitClient

suspend fun getLookNumber() = CatRetrofitClient.service.getLookNumber()
