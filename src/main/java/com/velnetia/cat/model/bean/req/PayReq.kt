package com.velnetia.cat.model.bean.req

/**
 * 项目名称：Cat
 * 类的介绍：领红包人支付
 */
data class PayReq
// 红包ID
    (val redPacketId: Long, // 付款渠道
     val paymentChannel: String)
