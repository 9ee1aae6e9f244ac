/*
 * Runs the repository's cashPublist call on the IO dispatcher, then the executeResponse callbacks
 * set either the result or the error message.
 */
package com.velnetia.cat.viewmodel.main

import com.velnetia.cat.model.executeResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.RequestBody

suspend fun MainViewModel.cashPublistBody(body: RequestBody) {
    val response = withContext(Dispatchers.IO) { repository.cashPublist(body) }
    response.executeResponse({
        // Only the data payload is stored here, unlike cancelBody.
        respCashPublist.value = response.data
    },{
        errorMsg.value = response.msg
    })
}
