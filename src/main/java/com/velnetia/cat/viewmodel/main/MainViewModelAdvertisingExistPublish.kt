/*
 * Runs the repository publish call off the main thread, then posts either its data or its failure
 * message to LiveData.
 */
package com.velnetia.cat.viewmodel.main

import com.velnetia.cat.model.executeResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.RequestBody

suspend fun MainViewModel.advertisingExistPublish(body: RequestBody) {
    val response = withContext(Dispatchers.IO) {
        repository.advertisingExistPublish(body)
    }
    // LiveData.value must be set on the main thread.
    executeResponse(response, {
        // Only the data payload is posted, not the whole response.
        respCashPublist.value = response.data
    }, {
        errorMsg.value = response.msg
    })
}
