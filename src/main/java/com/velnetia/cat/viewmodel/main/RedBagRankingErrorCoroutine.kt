/*
 * Acts as the error block that RedBagRankingCoroutine hands to executeResponse after its IO
 * request returns.
 */
package com.velnetia.cat.viewmodel.main

import com.velnetia.cat.model.api.CatResponse
import com.velnetia.cat.model.bean.resp.GetRedBagRankingResp
import kotlinx.coroutines.CoroutineScope

/**
 * Publishes the message of a failed red bag ranking response.
 */
internal class RedBagRankingErrorCoroutine(private val parent: RedBagRankingCoroutine, private val response: CatResponse<GetRedBagRankingResp>) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Reaches the view model only through the parent.
        parent.viewModel.errorMsg.value = response.msg
    }
}
