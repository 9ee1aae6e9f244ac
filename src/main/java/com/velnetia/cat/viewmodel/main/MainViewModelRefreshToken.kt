package com.velnetia.cat.viewmodel.main

import androidx.lifecycle.MutableLiveData
import com.velnetia.cat.model.api.CatResponse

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
    // This uses setValue, so it must be called on the main thread, like the success handler.
    errorMsg.value = response.msg
}
