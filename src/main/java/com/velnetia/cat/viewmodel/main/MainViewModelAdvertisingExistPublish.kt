package com.velnetia.cat.viewmodel.main

import androidx.lifecycle.MutableLiveData
import com.velnetia.cat.model.executeResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.RequestBody

suspend fun MainViewModel.advertisingExistPublish(body: RequestBody) {
    val response = withContext(Dispatchers.IO) {
        repository.advertisingExistPublish(body)
    }
    // The cast throws unless respCashPublist is a MutableLiveData; value must be set on the main
    // thread.
    executeResponse(response, {
        (respCashPublist as MutableLiveData).value = response.data
    }, {
        errorMsg.value = response.msg
    })
}
