package com.velnetia.cat.viewmodel.main

import androidx.lifecycle.MutableLiveData
import com.velnetia.cat.model.executeResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.RequestBody

suspend fun MainViewModel.getHomePage(body:RequestBody){
    val response= withContext(Dispatchers.IO){
        repository.getHomePage(body)
    }
    // Unchecked cast: this throws ClassCastException if respHomePage is not a MutableLiveData.
    // Null data is stored as it is.
    executeResponse(
        response,
        {(respHomePage as MutableLiveData<Any?>).value=response.data},
        {errorMsg.value=response.msg}
    )
}
