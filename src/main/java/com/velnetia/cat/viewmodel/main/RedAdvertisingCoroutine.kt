package com.velnetia.cat.viewmodel.main

import com.velnetia.cat.model.api.CatResponse
import com.velnetia.cat.model.bean.resp.GetRedAdvertisingResp
import com.velnetia.cat.model.executeResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads the red advertising for [id] on the IO dispatcher, then hands the response
 * to [executeResponse] with a success and an error block.
 */
internal class RedAdvertisingCoroutine(val viewModel: MainViewModel, val id: Long) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The request runs as the withContext block on IO, and the handlers below then run back on
        // the caller's dispatcher.
        val response: CatResponse<GetRedAdvertisingResp> = withContext(Dispatchers.IO, RedAdvertisingRequestCoroutine(this))

        // Both handlers share this one response.
        executeResponse(response, RedAdvertisingSuccessCoroutine(this, response), RedAdvertisingErrorCoroutine(this, response))
    }
}
