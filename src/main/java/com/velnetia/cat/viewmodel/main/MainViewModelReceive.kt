/*
 * Posts a prebuilt receive request body on the IO dispatcher, then publishes the data to
 * respReceive on success or the message to errorMsg on failure.
 */
package com.velnetia.cat.viewmodel.main

import com.velnetia.cat.model.executeResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.RequestBody

/**
 * 领取请求
 *
 * @param body 请求体
 */
internal suspend fun MainViewModel.receiveCoroutine(body: RequestBody) {
    val response = withContext(Dispatchers.IO)
    {
        repository.receive(body)
    }
    response.executeResponse(
        {
            respReceive.value = response.data
        },
        {
            errorMsg.value = response.msg
        }
    )
}
