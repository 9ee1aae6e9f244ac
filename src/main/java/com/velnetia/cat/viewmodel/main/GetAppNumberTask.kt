/*
 * Runs the app-number request on the IO dispatcher, then hands its response to executeResponse
 * back on the caller's dispatcher, which picks the success or the error step; each step is given
 * this task and the response.
 */
package com.velnetia.cat.viewmodel.main

import com.velnetia.cat.model.executeResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GetAppNumberTask(val viewModel: MainViewModel, val isAndroid: Boolean) {
    suspend operator fun invoke() {
        val response = withContext(Dispatchers.IO) { GetAppNumberRequest(this@GetAppNumberTask)() }
        executeResponse(response, { GetAppNumberSuccess(this@GetAppNumberTask, response)() }, { GetAppNumberError(this@GetAppNumberTask, response)() })
    }
}
