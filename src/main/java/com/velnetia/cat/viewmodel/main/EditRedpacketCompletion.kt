package com.velnetia.cat.viewmodel.main

import kotlinx.coroutines.flow.FlowCollector

/** 编辑红包流开始时的回调（空实现）。 */
internal class EditRedpacketCompletion {
    /**
     * Empty, so finishing the flow triggers nothing here.
     */
    suspend fun FlowCollector<*>.onDone() {
    }
}
