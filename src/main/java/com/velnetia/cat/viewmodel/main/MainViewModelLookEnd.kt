/*
 * Runs the repository LookEnd call on the IO dispatcher and hands the outcome to LiveData
 * observers.
 */
package com.velnetia.cat.viewmodel.main

import com.velnetia.cat.model.executeResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.RequestBody

suspend fun MainViewModel.LookEnd(body: RequestBody) {
    val response = withContext(Dispatchers.IO) {
        repository.LookEnd(body)
    }
    executeResponse(response, {
        // Posts the whole response rather than only its data field.
        respLookEnd.value = response
    }, {
        errorMsg.value = response.msg
    })
}
