/*
 * Forwards applyId to the service's getApply call and returns whatever that call yields.
 */
@file:JvmMultifileClass
@file:JvmName("MainRepositoryKt")

package com.velnetia.cat.model.repository

import com.velnetia.cat.model.api.CatRetrofitClient

suspend fun getApply(applyId: Long) = CatRetrofitClient.service.getApply(applyId)
