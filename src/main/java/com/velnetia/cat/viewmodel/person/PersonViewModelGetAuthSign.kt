/*
 * Calls repository.getAuthSign on IO; the success handler keeps only response.data in
 * respGetAuthSign, and the error handler puts msg into errorMsg.
 */
package com.velnetia.cat.viewmodel.person

import com.velnetia.cat.model.executeResponse

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun PersonViewModel.getAuthSign() {

    val response = withContext(Dispatchers.IO) {
        repository.getAuthSign()
    }

    executeResponse(response,
        { respGetAuthSign.value = response.data },
        { errorMsg.value = response.msg }
    )

}
