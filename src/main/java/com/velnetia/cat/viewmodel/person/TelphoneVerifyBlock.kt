package com.velnetia.cat.viewmodel.person

import com.velnetia.cat.model.executeResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.RequestBody

/**
 * Sends the phone verification request on the IO dispatcher, then hands the
 * response to the success or failure handler.
 */
suspend fun PersonViewModel.telphoneVerifyBlock(body: RequestBody) {
    val response = withContext(Dispatchers.IO) { telphoneVerifyResponse(repository, body) }
    response.executeResponse(
        { telphoneVerifySuccess(response) },
        { telphoneVerifyError(response) }
    )
}
