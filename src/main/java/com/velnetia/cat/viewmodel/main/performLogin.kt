/*
 * Runs the login request on the IO dispatcher, then hands the response to executeResponse with a
 * success block and an error block. The success block publishes the token payload to
 * respRefreshToken, and the error block puts the message into errorMsg.
 */
package com.velnetia.cat.viewmodel.main

import com.velnetia.cat.model.api.CatResponse
import com.velnetia.cat.model.bean.resp.RefreshTokenResp
import com.velnetia.cat.model.executeResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.RequestBody

suspend fun performLogin(viewModel: MainViewModel, body: RequestBody) {
    // Only the repository call runs on IO, and both handlers set their values after control
    // returns to the caller's context.
    val response = withContext(Dispatchers.IO) {
        viewModel.repository.Login(body)
    }
    executeResponse(response, {
        loginSuccess(viewModel, response)

    }, {
        loginError(viewModel, response)
    })
}

suspend fun loginSuccess(viewModel: MainViewModel, response: CatResponse<RefreshTokenResp>) {
    viewModel.respRefreshToken.value = response.data
}

suspend fun loginError(viewModel: MainViewModel, response: CatResponse<RefreshTokenResp>) {
    viewModel.errorMsg.value = response.msg
}
