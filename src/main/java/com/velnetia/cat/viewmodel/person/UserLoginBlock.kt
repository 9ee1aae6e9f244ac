package com.velnetia.cat.viewmodel.person

import com.velnetia.cat.model.executeResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Logs the user in on the IO dispatcher; publishes the auth data on success,
 * the response message on failure.
 */
suspend fun PersonViewModel.userLoginBlock() {
    val response = withContext(Dispatchers.IO) { repository.userLogin() }
    // Handlers run after withContext returns, on the caller's dispatcher; assigning LiveData.value
    // requires that to be the main thread.
    response.executeResponse(
        { respUserAuth.value = response.data },
        { errorMsg.value = response.msg }
    )
}
