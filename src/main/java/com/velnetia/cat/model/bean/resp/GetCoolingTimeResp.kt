package com.velnetia.cat.model.bean.resp

/**
 * The cooling times arrive as strings, so callers must parse them before comparing.
 */
data class GetCoolingTimeResp(
    //冷却时间
    val getCoolingTime: String,
    //广告冷却时间
    val lookAdvertisingTime: String,
    //看红包冷却时间
    val lookRedPacketTime: String,
    //每天可用次数
    val dayAvailableNumber: Int,
    //图片链接
    val picture: String,
    //金额
    val balance: Double
)
