package com.velnetia.cat.viewmodel.main

import androidx.lifecycle.MutableLiveData
import com.velnetia.cat.model.api.CatResponse
import com.velnetia.cat.model.bean.resp.GetRedBagRankingResp
import kotlinx.coroutines.CoroutineScope

/**
 * Publishes the data of a successful red bag ranking response.
 */
internal class RedBagRankingSuccessCoroutine(private val parent: RedBagRankingCoroutine, private val response: CatResponse<GetRedBagRankingResp>) : suspend (CoroutineScope) -> Unit {

    /**
     * The cast throws ClassCastException unless respRedBagRanking is a MutableLiveData, and
     * setting the value must happen on the main thread.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        (parent.viewModel.respRedBagRanking as MutableLiveData).value = response.data
    }
}
