/*
 * Fetches system information from the repository; getSystem calls this on the IO dispatcher.
 */
package com.velnetia.cat.viewmodel.main

import com.velnetia.cat.model.api.CatResponse

/**
 * 读取系统信息实际申请动作
 */
suspend fun MainViewModel.requestSystem(): CatResponse<*> {
    return repository.getSystem()
}
