/*
 * Sends code to model.repository.isCertified on the IO dispatcher and hands the response to
 * executeResponse. The success branch only logs the response, and the error branch is empty.
 */
package com.velnetia.cat.viewmodel.person

import com.velnetia.cat.model.executeResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class IsCertified(private val model: PersonViewModel, private val code: String) {
    suspend fun invoke() {
        val response = withContext(Dispatchers.IO) { IsCertifiedRequest(model, code).invoke() }
        executeResponse(response, { IsCertifiedSuccess(response).invoke() }, { IsCertifiedError().invoke() })
    }
}
