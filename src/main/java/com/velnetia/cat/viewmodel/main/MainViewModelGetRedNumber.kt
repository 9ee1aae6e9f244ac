/*
 * Loads the red number and publishes the data or the message through executeResponse.
 */
package com.velnetia.cat.viewmodel.main

import com.velnetia.cat.model.executeResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun MainViewModel.getRedNumber() {
    // The LiveData writes run only after this IO-dispatched call returns.
    val response = withContext(Dispatchers.IO) {
        repository.getRedNumber()
    }
    executeResponse(response, { respGetRedNumber.value = response.data }, { errorMsg.value = response.msg })
}
