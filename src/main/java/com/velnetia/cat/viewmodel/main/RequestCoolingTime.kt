/*
 * Fetches the cooling time on the IO dispatcher, then publishes its data or error message.
 */
package com.velnetia.cat.viewmodel.main

import com.velnetia.cat.model.executeResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun MainViewModel.requestCoolingTime() {
    val response = withContext(Dispatchers.IO) {
        repository.getCoolingTime()
    }
    // This runs back on the caller's context, where both LiveData values are set.
    executeResponse(response, {
        respGetCoolingTime.value = response.data
    }, {
        errorMsg.value = response.msg
    })
}
