/*
 * Acts as the error block that RedAdvertisingCoroutine hands to executeResponse after its IO
 * request returns.
 */
package com.velnetia.cat.viewmodel.main

import com.velnetia.cat.model.api.CatResponse
import com.velnetia.cat.model.bean.resp.GetRedAdvertisingResp
import kotlinx.coroutines.CoroutineScope

/**
 * Publishes the message of a failed red advertising response.
 */
internal class RedAdvertisingErrorCoroutine(private val parent: RedAdvertisingCoroutine, private val response: CatResponse<GetRedAdvertisingResp>) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Reads errorMsg through the parent, which holds the shared view model.
        parent.viewModel.errorMsg.value = response.msg
    }
}
