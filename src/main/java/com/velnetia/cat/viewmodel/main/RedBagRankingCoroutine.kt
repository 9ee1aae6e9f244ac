package com.velnetia.cat.viewmodel.main

import com.velnetia.cat.model.api.CatResponse
import com.velnetia.cat.model.bean.resp.GetRedBagRankingResp
import com.velnetia.cat.model.executeResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.RequestBody

/**
 * Loads the red bag ranking for [body] on the IO dispatcher, then hands the response
 * to [executeResponse] with a success and an error block.
 */
internal class RedBagRankingCoroutine(val viewModel: MainViewModel, val body: RequestBody) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The request runs as the withContext block on IO, and the handlers below then run back on
        // the caller's dispatcher.
        val response: CatResponse<GetRedBagRankingResp> = withContext(Dispatchers.IO, RedBagRankingRequestCoroutine(this))

        // Both handlers share this one response.
        executeResponse(response, RedBagRankingSuccessCoroutine(this, response), RedBagRankingErrorCoroutine(this, response))
    }
}
