package com.velnetia.cat.model.bean.req

/**
 * 项目名称：Cat
 * 类的介绍：领取红包
 */
data class ReceiveReq(
    val userId: Long,
    val redPackId: Long,
    val city: String,
    val lat: Double,
    val lon: Double,
    val checkCode: Long
)
