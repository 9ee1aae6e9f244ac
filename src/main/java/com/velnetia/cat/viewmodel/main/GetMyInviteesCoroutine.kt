/*
 * Loads the invitees from the repository on the IO dispatcher, then hands the response to
 * executeResponse, which sets either respGetMyInvitees with its data or errorMsg with its message.
 */
package com.velnetia.cat.viewmodel.main

import com.velnetia.cat.model.executeResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

//获取我的下级数据详情接口
internal class GetMyInviteesCoroutine(private val viewModel: MainViewModel) {

    suspend operator fun invoke() {
        val response = withContext(Dispatchers.IO) { viewModel.repository.getMyInvitees() }
        executeResponse(
            response,
            { viewModel.respGetMyInvitees.value = response.data },
            { viewModel.errorMsg.value = response.msg })
    }

}
