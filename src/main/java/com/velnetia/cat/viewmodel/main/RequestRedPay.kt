/*
 * Passes the request body straight to the repository; getRedPay calls this on the IO dispatcher.
 */
package com.velnetia.cat.viewmodel.main

import com.velnetia.cat.model.api.CatResponse

import okhttp3.RequestBody

/**
 * 获取红包实际申请动作
 */
suspend fun MainViewModel.requestRedPay(body: RequestBody): CatResponse<*> {
    return repository.getRedPay(body)
}
