/*
 * Fetches user assets from the repository and returns the response unchanged.
 */
package com.velnetia.cat.viewmodel.main

import com.velnetia.cat.model.api.CatResponse

/**
 * 读取用户资产信息实际申请动作
 */
suspend fun MainViewModel.requestUserAssets(): CatResponse<*> {
    return repository.getUserAssets()
}
