/*
 * Thin wrappers that run a suspending API call and return its result.
 */
package com.velnetia.cat.model.api

import okhttp3.ResponseBody

open class BaseRepository {
    /**
     * The cast only changes the static type; generics are erased, so null data passes through
     * unchecked.
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun <T> apiCall(call: suspend () -> CatResponse<T?>) = call() as CatResponse<T>

    suspend fun apiBaseCall(call: suspend () -> CatBaseResponse) = call()

    suspend fun apiFileCall(call: suspend () -> ResponseBody) = call()
}
