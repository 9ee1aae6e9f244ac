/*
 * Handles a failed red-pay response by publishing its message to errorMsg.
 */
package com.velnetia.cat.viewmodel.main

import com.velnetia.cat.model.api.CatResponse

/**
 * 获取红包出错
 */
suspend fun MainViewModel.redPayError(response: CatResponse<*>) {
    errorMsg.value = response.msg
}
