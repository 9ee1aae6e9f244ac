/*
 * Runs the repository's cancel call on the IO dispatcher, then routes the response through the two
 * callbacks of executeResponse.
 */
package com.velnetia.cat.viewmodel.main

import com.velnetia.cat.model.executeResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.RequestBody

suspend fun MainViewModel.cancelBody(body: RequestBody) {
    val response = withContext(Dispatchers.IO) { repository.cancel(body) }
    response.executeResponse({
        // Publishes the whole response, not only its data.
        respCancel.value = response
    },{
        errorMsg.value = response.msg
    })
}
