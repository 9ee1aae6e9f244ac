/*
 * Sends a look request on the IO dispatcher and turns the response into a LookResp published
 * through respLook.
 */
package com.velnetia.cat.viewmodel.main

import com.blankj.utilcode.util.LogUtils
import com.velnetia.cat.model.bean.resp.LookResp
import com.velnetia.cat.model.executeResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.RequestBody

suspend fun performLook(viewModel: MainViewModel, body: RequestBody) {
    val response = withContext(Dispatchers.IO) {
        viewModel.repository.Look(body)
    }
    executeResponse(response, {
        viewModel.respLook.value = LookResp(response.data!!.id, response.code, response.msg)
    }, {
        LogUtils.e(response)
        // After the response is logged, the id is set to "0" so that observers still receive the
        // code and message.
        viewModel.respLook.value = LookResp("0", response.code, response.msg)
    })
}
