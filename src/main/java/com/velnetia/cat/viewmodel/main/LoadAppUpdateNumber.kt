/*
 * Passes a request body to the repository for the app update number, then stores the data or
 * message.
 */
package com.velnetia.cat.viewmodel.main

import com.velnetia.cat.model.executeResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.RequestBody

suspend fun MainViewModel.loadAppUpdateNumber(body: RequestBody)
{
    // The repository work runs on the IO dispatcher while the caller suspends.
    val response = withContext(Dispatchers.IO)
    { repository.getAppUpdateNumber(body) }
    response.executeResponse(
        { respGetAppUpdateNumber.value = response.data },
        { errorMsg.value = response.msg })
}
