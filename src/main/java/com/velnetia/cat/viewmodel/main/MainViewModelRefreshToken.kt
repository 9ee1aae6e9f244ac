/*
 * refreshToken launches a coroutine, fetches a new token on the IO dispatcher, then passes the
 * response to onRefreshTokenSuccess or onRefreshTokenError, which publish the data or the message.
 */
package com.velnetia.cat.viewmodel.main

import androidx.lifecycle.MutableLiveData
import com.velnetia.cat.model.api.CatResponse
import com.velnetia.cat.model.executeResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.RequestBody

/**
 * 处理刷新token成功的结果
 *
 * @param response 刷新token接口的响应
 */
internal suspend fun <T> MainViewModel.onRefreshTokenSuccess(response: CatResponse<T>) {
    (respRefreshToken as MutableLiveData<T>).value = response.data
}

/**
 * 处理刷新token错误的结果
 *
 * @param response 刷新token接口的响应
 */
internal suspend fun <T> MainViewModel.onRefreshTokenError(response: CatResponse<T>) {
    // On failure only the message is set, and respRefreshToken keeps its previous value.
    errorMsg.value = response.msg
}

/**
 * 刷新token
 *
 * @param body RequestBody
 */
fun MainViewModel.refreshToken(body: RequestBody) = launch {
    val response = withContext(Dispatchers.IO) {
        fetchRefreshToken(body)
    }
    executeResponse(response, { onRefreshTokenSuccess(response) }, { onRefreshTokenError(response) })
}
