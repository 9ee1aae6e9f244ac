/*
 * Stores the given response's data in respReceiveRedEnvelopesList.
 */
package com.velnetia.cat.viewmodel.main

import androidx.lifecycle.MutableLiveData
import com.velnetia.cat.model.api.CatResponse

internal class GetReceiveRedEnvelopesSuccessCoroutine(
    private val viewModel: MainViewModel,
    private val response: CatResponse<*>
) {
    /**
     * The cast to MutableLiveData<Any?> lets data of any type be assigned through the exposed
     * property.
     */
    operator fun invoke() {
        (viewModel.respReceiveRedEnvelopesList as MutableLiveData<Any?>).value = response.data
    }

}
