package com.velnetia.cat.viewmodel.main

import androidx.lifecycle.MutableLiveData
import com.velnetia.cat.model.api.CatResponse
import com.velnetia.cat.model.bean.resp.GetRedAdvertisingResp
import kotlinx.coroutines.CoroutineScope

/**
 * Publishes the data of a successful red advertising response.
 */
internal class RedAdvertisingSuccessCoroutine(private val parent: RedAdvertisingCoroutine, private val response: CatResponse<GetRedAdvertisingResp>) : suspend (CoroutineScope) -> Unit {

    /**
     * The cast throws ClassCastException unless respGetRedAdvertising is a MutableLiveData, and
     * setting the value must happen on the main thread.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        (parent.viewModel.respGetRedAdvertising as MutableLiveData).value = response.data
    }
}
