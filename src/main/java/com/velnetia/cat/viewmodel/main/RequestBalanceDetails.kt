package com.velnetia.cat.viewmodel.main

import com.velnetia.cat.model.executeResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.RequestBody

/**
 * Loads the balance details on the IO dispatcher, then publishes the data on success
 * or the response message as an error.
 */
suspend fun MainViewModel.requestBalanceDetails(body: RequestBody) {
    // Only the repository call runs on IO; the callbacks set LiveData.value, which requires the
    // main thread, so they run after withContext returns.
    val response = withContext(Dispatchers.IO) {
        repository.getBalanceDetails(body)
    }
    executeResponse(response, {
        respBalanceDetails.value = response.data
    }, {
        errorMsg.value = response.msg
    })
}
