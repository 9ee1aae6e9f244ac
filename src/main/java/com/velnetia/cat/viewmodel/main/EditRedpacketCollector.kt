package com.velnetia.cat.viewmodel.main

import com.velnetia.cat.model.executeResponse
import com.velnetia.cat.model.api.CatBaseResponse

import kotlinx.coroutines.flow.FlowCollector

/** Flow 收集回调。 */
internal class EditRedpacketCollector(
    private val capture: EditRedpacketCapture
) : FlowCollector<CatBaseResponse> {
    override suspend fun emit(value: CatBaseResponse) {
        // Both outcomes clear linkUrls. Success stores the whole response, and failure posts only
        // its msg.
        executeResponse(
            value,
            { capture.viewModel.respEditRedpacket.value = value;capture.viewModel.linkUrls.clear() },
            { capture.viewModel.errorMsg.value = value.msg ;capture.viewModel.linkUrls.clear() })
    }
}
