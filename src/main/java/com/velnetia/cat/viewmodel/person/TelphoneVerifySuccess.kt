/*
 * Keeps the whole response of a successful phone verification in respTelphoneVerify.
 */
package com.velnetia.cat.viewmodel.person

import com.velnetia.cat.model.api.CatBaseResponse

/**
 * 手机号验证 成功
 */
fun PersonViewModel.telphoneVerifySuccess(response: CatBaseResponse) {
    respTelphoneVerify.value = response
}
