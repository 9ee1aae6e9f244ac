/*
 * Adds a PersonViewModel call that runs repository.applyMoney on Dispatchers.IO, then has
 * executeResponse put the response in respApplyMoney or its msg in errorMsg.
 */
package com.velnetia.cat.viewmodel.person

import androidx.lifecycle.viewModelScope
import com.velnetia.cat.model.executeResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.RequestBody

fun PersonViewModel.applyMoney(body: RequestBody) = viewModelScope.launch {
    val response = withContext(Dispatchers.IO) { repository.applyMoney(body) }
    executeResponse(response,
        { respApplyMoney.value = response },
        { errorMsg.value = response.msg })
}
