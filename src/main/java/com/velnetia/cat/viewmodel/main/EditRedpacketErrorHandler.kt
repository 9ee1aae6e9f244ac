/*
 * Handles edit-redpacket failures by logging the throwable, emptying linkUrls and showing its text
 * as a short toast.
 */
package com.velnetia.cat.viewmodel.main

import com.blankj.utilcode.util.LogUtils
import com.velnetia.cat.model.api.CatBaseResponse
import com.velnetia.cat.utils.ToastUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector

/** 编辑红包异常捕获回调。 */
internal class EditRedpacketErrorHandler(
    private val args: EditRedpacketArgs
) {
    suspend fun FlowCollector<CatBaseResponse>.onError(e: Throwable) {
        LogUtils.d(e.toString())
        args.viewModel.linkUrls.clear()
        // The toast call is wrapped in withContext, so onError suspends until it returns.
        withContext(Dispatchers.IO) {
            ToastUtils.showShort(e.toString())
        }
    }
}
