/*
 * Sends a mobile-number binding body through the repository, then hands the response to
 * executeResponse with a success callback and a failure callback.
 */
package com.velnetia.cat.viewmodel.person

import com.velnetia.cat.model.executeResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.RequestBody

//绑定电话号码
suspend fun PersonViewModel.bindMobileNumberRequest(
    body: RequestBody
) {
    val response =
        withContext(Dispatchers.IO) {
            repository.bindMobileNumber(
                body
            )
        }
    executeResponse(
        response, { respBindMobileNumber.value = response },{
            // On failure only the server's msg is stored, and this function leaves
            // respBindMobileNumber as it was.
            errorMsg.value = response.msg
        }
    )

}
