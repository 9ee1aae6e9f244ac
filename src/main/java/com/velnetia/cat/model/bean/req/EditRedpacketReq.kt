package com.velnetia.cat.model.bean.req

/**
 * Has the same fields as CashPublishReq minus userId, amount and number, so an edit cannot carry
 * those; redPacketId selects the packet.
 */
data class EditRedpacketReq(
    val redPacketId:Long,//红包id
    val linkUrl: List<String>, // 红包图片
    val content: String, // 红包内容
    val type: Int, // 目标发给的人的类型
    val distance: Double, // 自定义距离多少米范围内
    val province: String, // 省份
    val city: String, // 地级市
    val poiAddress: String, // 地址
    val address: String, // 区县
    val lat: Double, // 纬度
    val lon: Double, // 经度
    val ip: String, // ip地址
    val advertisingType: Int, // 广告类型
    val area: String // 投放区域
)
