package com.velnetia.cat.viewmodel.main

import com.velnetia.cat.model.api.CatResponse
import com.velnetia.cat.model.bean.resp.ReceiveRedEnvelopesListResp
import com.velnetia.cat.model.executeResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.RequestBody

/**
 * Loads the received red envelopes list on the IO dispatcher, then hands the response
 * to [executeResponse] with a success and an error block.
 */
internal class ReceiveRedEnvelopesListCoroutine(val viewModel: MainViewModel, val body: RequestBody) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The repository call runs on IO, and code after withContext resumes on the caller's
        // dispatcher, where the LiveData values are set.
        val response: CatResponse<ReceiveRedEnvelopesListResp> = withContext(Dispatchers.IO) {
            viewModel.repository.getReceiveRedEnvelopesList(body)
        }

        // Both blocks read the response captured above.
        executeResponse(response, {
            viewModel.respReceiveRedEnvelopesList.value = response.data
        }, {
            viewModel.errorMsg.value = response.msg
        })
    }
}
