/*
 * Adds a PersonViewModel call that sends the body to repository.aliPayAuth, then puts the response
 * in respAliPayAuth or its msg in errorMsg.
 */
package com.velnetia.cat.viewmodel.person

import androidx.lifecycle.viewModelScope
import com.velnetia.cat.model.api.CatBaseResponse
import com.velnetia.cat.model.executeResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.RequestBody

fun PersonViewModel.aliPayAuth(body: RequestBody) = viewModelScope.launch {
    // The repository call runs on Dispatchers.IO, then the coroutine goes back to viewModelScope's
    // main dispatcher before any .value field is set.
    val response = withContext(Dispatchers.IO) { repository.aliPayAuth(body) }
    executeResponse(response, { aliPayAuthSuccess(response) }, { errorMsg.value = response.msg })
}

fun PersonViewModel.aliPayAuthSuccess(response: CatBaseResponse) {
    respAliPayAuth.value = response
}
