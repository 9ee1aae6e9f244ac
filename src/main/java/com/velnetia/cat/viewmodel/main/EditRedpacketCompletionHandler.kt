/*
 * Completion hook for the edit-redpacket flow; onCompleted ignores its throwable and does nothing.
 */
package com.velnetia.cat.viewmodel.main

import com.velnetia.cat.model.api.CatBaseResponse

import kotlinx.coroutines.flow.FlowCollector

/** 编辑红包流结束时的回调（空实现）。 */
internal class EditRedpacketCompletionHandler {
    suspend fun FlowCollector<CatBaseResponse>.onCompleted(e: Throwable?) {
    }
}
