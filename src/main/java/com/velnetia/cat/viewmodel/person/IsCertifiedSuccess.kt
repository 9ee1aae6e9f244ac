/*
 * Success callback for IsCertified that logs the whole response at error level through LogUtils.e
 * and stores nothing.
 */
package com.velnetia.cat.viewmodel.person

import com.blankj.utilcode.util.LogUtils
import com.velnetia.cat.model.api.CatBaseResponse

class IsCertifiedSuccess(private val response: CatBaseResponse) {
    suspend fun invoke() {
        LogUtils.e(response)
    }
}
