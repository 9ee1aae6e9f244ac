/*
 * Loads the message count from the repository on Dispatchers.IO, then lets executeResponse store
 * either response.data or response.msg on the view model.
 */
package com.velnetia.cat.viewmodel.main

import com.velnetia.cat.model.executeResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MessageCountLoader(private val viewModel: MainViewModel) {

    suspend fun load() {
        val response = withContext(Dispatchers.IO) { viewModel.repository.getMessageCount() }
        // This runs after withContext returns, on the caller's dispatcher rather than the IO one.
        executeResponse(response, {
            viewModel.respGetMessageCountResp.value = response.data
        }, {
            viewModel.errorMsg.value = response.msg
        })
    }
}
