package com.velnetia.cat.model.bean.req

/**
 * {
"paymentChannel":"alipay/wx(选择微信还是支付宝)",
"redPacketId":2481656962536124000
}
 */
data class GetRedPayReq(val redPacketId: Long, val paymentChannel: String)
