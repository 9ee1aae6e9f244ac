/*
 * Sends the given body to the repository's SMS request on the IO dispatcher, then lets
 * executeResponse store either the data in respGetSms or the message in errorMsg.
 */
package com.velnetia.cat.viewmodel.person

import com.velnetia.cat.model.executeResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.RequestBody

internal suspend fun PersonViewModel.getSms(body: RequestBody) {
    val response = withContext(Dispatchers.IO) { repository.getSms(body) }
    executeResponse(response,{ respGetSms.value = response.data },{ errorMsg.value = response.msg })
}
