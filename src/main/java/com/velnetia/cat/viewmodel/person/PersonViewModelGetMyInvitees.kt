package com.velnetia.cat.viewmodel.person

import com.velnetia.cat.model.executeResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Fetch runs on IO; result handling resumes on the caller's dispatcher.
 */
internal suspend fun PersonViewModel.getMyInvitees() {
    val response = withContext(Dispatchers.IO){ repository.getMyInvitees() }
    executeResponse(response,{ myInviteesSuccess(response) },{ myInviteesError(response) })
}
