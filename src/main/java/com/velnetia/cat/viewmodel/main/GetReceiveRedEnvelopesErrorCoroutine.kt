/*
 * Copies the given response's message into the view model's errorMsg and changes nothing else.
 */
package com.velnetia.cat.viewmodel.main

import com.velnetia.cat.model.api.CatResponse

internal class GetReceiveRedEnvelopesErrorCoroutine(
    private val viewModel: MainViewModel,
    private val response: CatResponse<*>
) {
    operator fun invoke() {
        viewModel.errorMsg.value = response.msg
    }

}
