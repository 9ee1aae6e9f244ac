/*
 * Runs repository.editTelphone on the IO dispatcher, then gives executeResponse a handler that
 * stores the response in respEditTelphone and one that copies its msg into errorMsg.
 */
package com.velnetia.cat.viewmodel.person

import com.velnetia.cat.model.executeResponse

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.RequestBody

suspend fun PersonViewModel.editTelphone(body: RequestBody) {

    val response = withContext(Dispatchers.IO) {
        repository.editTelphone(body)
    }

    executeResponse(response,
        { respEditTelphone.value = response },
        { errorMsg.value =response.msg }
    )

}
