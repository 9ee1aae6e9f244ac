/*
 * Retrieves user info through the repository off the calling thread and stores its data or message
 * on the view model.
 */
package com.velnetia.cat.viewmodel.person

import com.velnetia.cat.model.executeResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UserInfoFetcher(private val viewModel: PersonViewModel) {

    suspend fun fetch() {
        val response = withContext(Dispatchers.IO) {
            viewModel.repository.getUserInfo()
        }
        // executeResponse decides which lambda runs: one fills respUserInfo, the other errorMsg.
        executeResponse(response, {
            viewModel.respUserInfo.value = response.data
        }, {
            viewModel.errorMsg.value = response.msg
        })
    }
}
