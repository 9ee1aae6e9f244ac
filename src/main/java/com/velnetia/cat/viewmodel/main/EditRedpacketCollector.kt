/*
 * Collects edit-redpacket responses and writes the outcome into the view model held by
 * EditRedpacketArgs.
 */
package com.velnetia.cat.viewmodel.main

import com.velnetia.cat.model.executeResponse
import com.velnetia.cat.model.api.CatBaseResponse

import kotlinx.coroutines.flow.FlowCollector

/** Flow 收集回调。 */
internal class EditRedpacketCollector(
    private val args: EditRedpacketArgs
) : FlowCollector<CatBaseResponse> {
    override suspend fun emit(value: CatBaseResponse) {
        // Success stores the response in respEditRedpacket, failure copies msg into errorMsg, and
        // both clear linkUrls.
        executeResponse(
            value,
            { args.viewModel.respEditRedpacket.value = value;args.viewModel.linkUrls.clear() },
            { args.viewModel.errorMsg.value = value.msg ;args.viewModel.linkUrls.clear() })
    }
}
