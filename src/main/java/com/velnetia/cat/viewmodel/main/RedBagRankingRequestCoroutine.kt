package com.velnetia.cat.viewmodel.main

import com.velnetia.cat.model.api.CatResponse
import kotlinx.coroutines.CoroutineScope

/**
 * Requests the red bag ranking for the parent's request body from the repository.
 */
internal class RedBagRankingRequestCoroutine(val parent: RedBagRankingCoroutine) : suspend (CoroutineScope) -> CatResponse {

    override suspend fun invoke(scope: CoroutineScope): CatResponse {
        // RedBagRankingCoroutine passes this object as the withContext block, so this repository
        // call runs on the IO dispatcher.
        return parent.viewModel.repository.getRedBagRanking(parent.body)
    }
}
