/*
 * Fetches the app number for the platform flag and stores the response's data or message on the
 * view model.
 */
package com.velnetia.cat.viewmodel.main

import com.velnetia.cat.model.executeResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun MainViewModel.loadAppNumber(isAndroid: Boolean)
{
    // The repository call runs on the IO dispatcher, and the code below resumes on the caller's
    // context.
    val response = withContext(Dispatchers.IO)
    { repository.getAppNumber(isAndroid) }
    response.executeResponse(
        { respGetAppNumber.value = response.data },
        { errorMsg.value = response.msg })
}
