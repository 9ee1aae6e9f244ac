/*
 * Runs the double-receive call on the IO dispatcher, then passes the response to executeResponse
 * with two handler lambdas.
 */
package com.velnetia.cat.viewmodel.main

import com.velnetia.cat.model.executeResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.RequestBody

suspend fun MainViewModel.doubleReceiveAndExecute(body: RequestBody) {
    val response = withContext(Dispatchers.IO) { repository.doubleReceive(body) }
    executeResponse(response, {
        // Each handler gets this view model and the response, then runs immediately.
        DoubleReceiveSuccess(this@doubleReceiveAndExecute, response)()
    }, {
        DoubleReceiveError(this@doubleReceiveAndExecute, response)()
    })
}
