/*
 * Loads system information in the same way: an IO-dispatched request, then executeResponse with
 * systemSuccess and systemError as its two handlers.
 */
package com.velnetia.cat.viewmodel.main

import androidx.lifecycle.viewModelScope

import com.velnetia.cat.model.executeResponse

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 读取系统信息动作
 */
fun MainViewModel.getSystem() {
    // The coroutine is cancelled when the view model is cleared, so no handler runs after that.
    viewModelScope.launch {
        val response = withContext(Dispatchers.IO) {
            requestSystem()
        }
        executeResponse(response, { systemSuccess(response) }, { systemError(response) })
    }
}
