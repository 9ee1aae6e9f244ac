/*
 * Fetches the user's invitees from the repository on the IO dispatcher, then hands the response to
 * executeResponse with two branches: one stores the data in respGetMyInvitees, the other stores
 * the message in errorMsg.
 */
package com.velnetia.cat.viewmodel.person

import com.velnetia.cat.model.api.CatResponse
import com.velnetia.cat.model.bean.resp.GetMyInviteesResp
import com.velnetia.cat.model.executeResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun PersonViewModel.getMyInvitees() {
    val response = withContext(Dispatchers.IO){ repository.getMyInvitees() }
    // Both branches run after withContext returns, so they run on the caller's dispatcher rather
    // than IO.
    executeResponse(response,{ myInviteesSuccess(response) },{ myInviteesError(response) })
}

internal fun PersonViewModel.myInviteesSuccess(response: CatResponse<GetMyInviteesResp>) {
    respGetMyInvitees.value = response.data
}

internal fun PersonViewModel.myInviteesError(response: CatResponse<GetMyInviteesResp>) {
    errorMsg.value = response.msg
}
