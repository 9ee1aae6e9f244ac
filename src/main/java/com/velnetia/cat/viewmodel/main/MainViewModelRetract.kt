/*
 * Retracts a red packet by running the repository call on the IO dispatcher inside launch, then
 * handing the result to executeResponse.
 */
package com.velnetia.cat.viewmodel.main

import com.velnetia.cat.model.executeResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 收回红包
 */
fun MainViewModel.retract(redPacketId: Long) = launch {
    val result = withContext(Dispatchers.IO) {
        fetchRetract(redPacketId)
    }
    // The same response goes to retractSuccess or retractError, whichever callback runs.
    executeResponse(result, { retractSuccess(result) }, { retractError(result) })
}
