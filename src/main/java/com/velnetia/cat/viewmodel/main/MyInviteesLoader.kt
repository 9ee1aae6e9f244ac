/*
 * Loads the user's invitees from the repository on Dispatchers.IO, then lets executeResponse write
 * response.data to respGetMyInvitees or response.msg to errorMsg.
 */
package com.velnetia.cat.viewmodel.main

import com.velnetia.cat.model.executeResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MyInviteesLoader(private val viewModel: MainViewModel) {

    suspend fun load() {
        val response = withContext(Dispatchers.IO) { viewModel.repository.getMyInvitees() }
        // These lambdas run on the caller's context, since withContext switches back once the
        // fetch ends.
        executeResponse(response, {
            viewModel.respGetMyInvitees.value = response.data
        }, {
            viewModel.errorMsg.value = response.msg
        })
    }
}
