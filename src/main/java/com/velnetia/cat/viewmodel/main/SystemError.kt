/*
 * Publishes the message of a failed system-info response to errorMsg.
 */
package com.velnetia.cat.viewmodel.main

import com.velnetia.cat.model.api.CatResponse

/**
 * 读取系统信息出错
 */
suspend fun MainViewModel.systemError(response: CatResponse<*>) {
    errorMsg.value = response.msg
}
