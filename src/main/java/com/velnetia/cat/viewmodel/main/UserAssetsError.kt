/*
 * Publishes the message of a failed user-assets response to errorMsg.
 */
package com.velnetia.cat.viewmodel.main

import com.velnetia.cat.model.api.CatResponse

/**
 * 读取用户资产信息出错
 */
suspend fun MainViewModel.userAssetsError(response: CatResponse<*>) {
    errorMsg.value = response.msg
}
