/*
 * Loads the home page off the main thread and lets executeResponse store either its data or its
 * message.
 */
package com.velnetia.cat.viewmodel.main

import com.velnetia.cat.model.executeResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.RequestBody

suspend fun MainViewModel.getHomePage(body:RequestBody){
    // Suspends until the repository returns, then resumes on the caller's context.
    val response= withContext(Dispatchers.IO){
        repository.getHomePage(body)
    }
    // Null data is stored as it is.
    executeResponse(
        response,
        {respHomePage.value=response.data},
        {errorMsg.value=response.msg}
    )
}
