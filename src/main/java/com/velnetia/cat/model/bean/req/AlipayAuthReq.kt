/*
 * Immutable pair of two required, non-null open ID strings for an Alipay authorization request.
 */
package com.velnetia.cat.model.bean.req

data class AlipayAuthReq(
    val alipayOpenId: String,
    val userOpenId: String
)
