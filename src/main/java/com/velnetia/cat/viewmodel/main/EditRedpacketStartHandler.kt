package com.velnetia.cat.viewmodel.main

import kotlinx.coroutines.flow.FlowCollector

/** 编辑红包流开始时的回调（空实现）。 */
internal class EditRedpacketStartHandler {
    /**
     * Empty, so starting the flow triggers nothing here.
     */
    suspend fun FlowCollector<*>.onStarted() {
    }
}
