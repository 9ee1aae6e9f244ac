package com.velnetia.cat.viewmodel.main

import com.velnetia.cat.model.api.CatResponse
import com.velnetia.cat.model.bean.resp.GetRedAdvertisingResp
import kotlinx.coroutines.CoroutineScope

/**
 * Publishes the data of a successful red advertising response.
 */
internal class RedAdvertisingSuccessCoroutine(private val parent: RedAdvertisingCoroutine, private val response: CatResponse<GetRedAdvertisingResp>) : suspend (CoroutineScope) -> Unit {

    /**
     * Setting the value must happen on the main thread.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        parent.viewModel.respGetRedAdvertising.value = response.data
    }
}
