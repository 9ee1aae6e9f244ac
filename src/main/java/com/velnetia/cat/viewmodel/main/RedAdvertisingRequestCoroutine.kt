package com.velnetia.cat.viewmodel.main

import com.velnetia.cat.model.api.CatResponse
import com.velnetia.cat.model.bean.resp.GetRedAdvertisingResp
import kotlinx.coroutines.CoroutineScope

/**
 * Requests the red advertising for the parent's id from the repository.
 */
internal class RedAdvertisingRequestCoroutine(val parent: RedAdvertisingCoroutine) : suspend (CoroutineScope) -> CatResponse<GetRedAdvertisingResp> {

    override suspend fun invoke(scope: CoroutineScope): CatResponse<GetRedAdvertisingResp> {
        // RedAdvertisingCoroutine passes this object as the withContext block, so this repository
        // call runs on the IO dispatcher.
        return parent.viewModel.repository.getRedAdvertising(parent.id)
    }
}
