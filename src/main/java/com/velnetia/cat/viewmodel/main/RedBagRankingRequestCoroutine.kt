package com.velnetia.cat.viewmodel.main

import com.velnetia.cat.model.api.CatResponse
import com.velnetia.cat.model.bean.resp.GetRedBagRankingResp
import kotlinx.coroutines.CoroutineScope

/**
 * Requests the red bag ranking for the parent's request body from the repository.
 */
internal class RedBagRankingRequestCoroutine(val parent: RedBagRankingCoroutine) : suspend (CoroutineScope) -> CatResponse<GetRedBagRankingResp> {

    override suspend fun invoke(scope: CoroutineScope): CatResponse<GetRedBagRankingResp> {
        // RedBagRankingCoroutine passes this object as the withContext block, so this repository
        // call runs on the IO dispatcher.
        return parent.viewModel.repository.getRedBagRanking(parent.body)
    }
}
