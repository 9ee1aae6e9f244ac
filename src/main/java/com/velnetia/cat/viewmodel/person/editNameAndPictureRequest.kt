/*
 * Submits an edited name-and-picture body off the caller's thread, then publishes the full
 * response to respEditNameAndPicture or its msg to errorMsg.
 */
package com.velnetia.cat.viewmodel.person

import com.velnetia.cat.model.executeResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.RequestBody

//编辑名称和头像
suspend fun PersonViewModel.editNameAndPictureRequest(
    body: RequestBody
) {
    // Suspends until the repository call dispatched to IO finishes, so both callbacks read this
    // same response.
    val response =
        withContext(Dispatchers.IO) {
            repository.editNameAndPicture(
                body
            )
        }
    executeResponse(
        response, { respEditNameAndPicture.value = response },{
            errorMsg.value = response.msg
        }
    )

}
