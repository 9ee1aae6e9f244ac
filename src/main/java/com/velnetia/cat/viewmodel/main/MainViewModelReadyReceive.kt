/*
 * Fetches from the repository on the IO dispatcher, then posts its data or its error message.
 */
package com.velnetia.cat.viewmodel.main

import com.velnetia.cat.model.executeResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun MainViewModel.ReadyReceive() {
    val response = withContext(Dispatchers.IO) {
        repository.ReadyReceive()
    }
    // withContext resumes in the caller's context, so the caller must be on the main thread for
    // these setters.
    executeResponse(response, {
        respReadyReceive.value = response.data
    }, {
        errorMsg.value = response.msg
    })
}
