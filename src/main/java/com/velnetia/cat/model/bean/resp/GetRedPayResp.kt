/*
 * Pairs a payment status code and message with a red envelope record reused from
 * ReceiveRedEnvelopesListResp.
 */
package com.velnetia.cat.model.bean.resp

data class GetRedPayResp(
    val paymentStatus: Int,//状态 0 已付款 1 未付款
    val red: ReceiveRedEnvelopesListResp.Red,
    val msg: String
)
