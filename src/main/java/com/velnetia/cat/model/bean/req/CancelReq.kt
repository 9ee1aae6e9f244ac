package com.velnetia.cat.model.bean.req

/**
 * 取消红包
 */
data class CancelReq (
    val redPacketId : Long,//红包id
    val paymentChannel : String
)
