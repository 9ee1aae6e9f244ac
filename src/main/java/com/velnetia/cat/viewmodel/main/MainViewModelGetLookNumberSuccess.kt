/*
 * Writes a response's data into respGetLookNumber, cast to MutableLiveData<Any?> so a payload of
 * any type fits.
 */
package com.velnetia.cat.viewmodel.main

import androidx.lifecycle.MutableLiveData
import com.velnetia.cat.model.api.CatResponse

suspend fun MainViewModel.getLookNumberSuccess(response: CatResponse<*>){
    (respGetLookNumber as MutableLiveData<Any?>).value = response.data
}
