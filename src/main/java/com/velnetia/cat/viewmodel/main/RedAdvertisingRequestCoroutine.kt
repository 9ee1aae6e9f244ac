package com.velnetia.cat.viewmodel.main

import com.velnetia.cat.model.api.CatResponse
import kotlinx.coroutines.CoroutineScope

/**
 * Requests the red advertising for the parent's id from the repository.
 */
internal class RedAdvertisingRequestCoroutine(val parent: RedAdvertisingCoroutine) : suspend (CoroutineScope) -> CatResponse {

    override suspend fun invoke(scope: CoroutineScope): CatResponse {
        // RedAdvertisingCoroutine passes this object as the withContext block, so this repository
        // call runs on the IO dispatcher.
        return parent.viewModel.repository.getRedAdvertising(parent.id)
    }
}
