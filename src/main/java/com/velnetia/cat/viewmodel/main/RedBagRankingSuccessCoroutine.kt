package com.velnetia.cat.viewmodel.main

import com.velnetia.cat.model.api.CatResponse
import com.velnetia.cat.model.bean.resp.GetRedBagRankingResp
import kotlinx.coroutines.CoroutineScope

/**
 * Publishes the data of a successful red bag ranking response.
 */
internal class RedBagRankingSuccessCoroutine(private val parent: RedBagRankingCoroutine, private val response: CatResponse<GetRedBagRankingResp>) : suspend (CoroutineScope) -> Unit {

    /**
     * Setting the value must happen on the main thread.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        parent.viewModel.respRedBagRanking.value = response.data
    }
}
