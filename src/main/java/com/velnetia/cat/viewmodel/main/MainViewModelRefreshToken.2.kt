package com.velnetia.cat.viewmodel.main

import com.velnetia.cat.model.executeResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.RequestBody

/**
 * 刷新token
 *
 * @param body RequestBody
 */
fun MainViewModel.refreshToken(body: RequestBody) = launch {
    // The request runs on IO; the success or error handler runs after withContext returns.
    val loginResult = withContext(Dispatchers.IO) {
        fetchRefreshToken(body)
    }
    executeResponse(loginResult, { refreshTokenSuccess(loginResult) }, { refreshTokenError(loginResult) })
}
