/*
 * Loads the hair red envelope list on the IO dispatcher and hands the response to executeResponse.
 */
package com.velnetia.cat.viewmodel.main

import com.velnetia.cat.model.executeResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.RequestBody

suspend fun MainViewModel.getHairRedEnvelopesList(body:RequestBody){
    val response= withContext(Dispatchers.IO){
        repository.getHairRedEnvelopesList(body)
    }
    // On success the whole response is published; on failure its msg goes into errorMsg.
    executeResponse(
        response,
        {publishHairRedEnvelopesList(response)},
        {errorMsg.value=response.msg}
    )
}
