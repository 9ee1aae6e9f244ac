/*
 * Reports a failed phone verification by copying the response message to errorMsg.
 */
package com.velnetia.cat.viewmodel.person

import com.velnetia.cat.model.api.CatBaseResponse

/**
 * 手机号验证 失败
 */
fun PersonViewModel.telphoneVerifyError(response: CatBaseResponse) {
    errorMsg.value = response.msg
}
