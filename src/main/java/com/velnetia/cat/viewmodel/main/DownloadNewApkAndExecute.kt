/*
 * Downloads a new APK on the IO dispatcher and hands the response to executeFileResponse.
 */
package com.velnetia.cat.viewmodel.main

import com.velnetia.cat.model.executeFileResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun MainViewModel.downloadNewApkAndExecute(url: String) {
    val response = withContext(Dispatchers.IO) { repository.downloadNewApk(url) }
    executeFileResponse(response, {
        // The first lambda stores the raw response; the second sets an 'update failed' message.
        mNewApk.value = response
    }, {
        errorMsg.value = "更新失败"
    })
}
