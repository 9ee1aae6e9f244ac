/*
 * Publishes a response's data to respHairRedEnvelopesList, whatever its type.
 */
package com.velnetia.cat.viewmodel.main

import androidx.lifecycle.MutableLiveData
import com.velnetia.cat.model.api.CatResponse

/**
 * Call on the main thread, because assigning LiveData value requires it.
 */
fun MainViewModel.publishHairRedEnvelopesList(response: CatResponse<*>) {
    (respHairRedEnvelopesList as MutableLiveData<Any?>).value = response.data
}
