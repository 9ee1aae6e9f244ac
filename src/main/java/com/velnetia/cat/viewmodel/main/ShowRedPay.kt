package com.velnetia.cat.viewmodel.main

import androidx.lifecycle.MutableLiveData
import com.velnetia.cat.model.api.CatResponse

// Success handler of getRedPay: publishes the response data.
suspend fun MainViewModel.showRedPay(response: CatResponse<*>) {
    (respGetRedPay as MutableLiveData<Any?>).value = response.data
}
