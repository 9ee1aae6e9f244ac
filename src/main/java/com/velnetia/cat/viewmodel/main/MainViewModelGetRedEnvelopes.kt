/*
 * Loads red envelopes for an id and publishes the data or the message through executeResponse.
 */
package com.velnetia.cat.viewmodel.main

import com.velnetia.cat.model.executeResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun MainViewModel.getRedEnvelopes(id: Long) {
    // Only the repository call runs on the IO dispatcher; the LiveData assignments below resume on
    // the caller's context.
    val response = withContext(Dispatchers.IO) {
        repository.getRedEnvelopes(id)
    }
    executeResponse(response, { respGetRedEnvelopesResp.value = response.data }, { errorMsg.value = response.msg })
}
