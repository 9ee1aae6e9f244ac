/*
 * Loads the apply for the given id from the repository and stores its data or message on the view
 * model.
 */
package com.velnetia.cat.viewmodel.main

import com.velnetia.cat.model.executeResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun MainViewModel.loadApply(applyId: Long)
{
    // The function suspends until this IO-dispatched call returns.
    val response = withContext(Dispatchers.IO)
    { repository.getApply(applyId) }
    response.executeResponse(
        { respGetApplyResp.value = response.data },
        { errorMsg.value = response.msg })
}
