/*
 * Launches the red-pay request in viewModelScope, then gives the response to executeResponse with
 * showRedPay and redPayError as its two handlers.
 */
package com.velnetia.cat.viewmodel.main

import androidx.lifecycle.viewModelScope

import com.velnetia.cat.model.executeResponse

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.RequestBody

/**
 * 获取红包动作
 */
fun MainViewModel.getRedPay(body: RequestBody) {
    viewModelScope.launch {
        // The repository call runs on the IO dispatcher so the main thread is not blocked while it
        // waits.
        val response = withContext(Dispatchers.IO) {
            requestRedPay(body)
        }
        executeResponse(response, { showRedPay(response) }, { redPayError(response) })
    }
}
