/*
 * Posts the name-and-picture body through the repository on the IO dispatcher, then gives
 * executeResponse two handlers: one stores the response in respEditNameAndPicture, the other
 * copies its msg into errorMsg.
 */
package com.velnetia.cat.viewmodel.person

import com.velnetia.cat.model.api.CatBaseResponse
import com.velnetia.cat.model.executeResponse

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.RequestBody

suspend fun PersonViewModel.editNameAndPicture(body: RequestBody) {

    // Only the repository call runs on IO; the handlers below run back in the caller's context.
    val response = withContext(Dispatchers.IO) {
        editNameAndPictureResponse(body)
    }

    executeResponse(response,
        { editNameAndPictureSuccess(response) },
        { editNameAndPictureError(response) }
    )
}

suspend fun PersonViewModel.editNameAndPictureResponse(body: RequestBody) = repository.editNameAndPicture(body)

fun PersonViewModel.editNameAndPictureSuccess(response: CatBaseResponse) {
    respEditNameAndPicture.value = response
}

fun PersonViewModel.editNameAndPictureError(response: CatBaseResponse) {
    errorMsg.value = response.msg
}
