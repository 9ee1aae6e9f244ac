package com.velnetia.cat.model.api

import okhttp3.ResponseBody

/**
 * Each helper only awaits the call, so exceptions reach the caller unchanged.
 */
open class BaseRepository {
    suspend fun <T> apiCall(call: suspend () -> CatResponse<T>) = call()

    suspend fun apiBaseCall(call: suspend () -> CatBaseResponse) = call()

    suspend fun apiFileCall(call: suspend () -> ResponseBody) = call()
}
