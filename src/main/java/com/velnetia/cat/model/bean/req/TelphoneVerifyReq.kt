/*
 * Immutable request value pairing a phone verification code with a token.
 */
package com.velnetia.cat.model.bean.req

data class TelphoneVerifyReq(
    // 手机验证码
    val code: String,

    // token
    val token: String
)
