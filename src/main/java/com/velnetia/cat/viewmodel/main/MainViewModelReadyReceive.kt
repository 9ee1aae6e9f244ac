package com.velnetia.cat.viewmodel.main

import androidx.lifecycle.MutableLiveData
import com.velnetia.cat.model.executeResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun MainViewModel.ReadyReceive() {
    val response = withContext(Dispatchers.IO) {
        repository.ReadyReceive()
    }
    // The cast throws at runtime unless respReadyReceive is backed by a MutableLiveData.
    executeResponse(response, {
        (respReadyReceive as MutableLiveData).value = response.data
    }, {
        errorMsg.value = response.msg
    })
}
