package com.velnetia.cat.model.bean.resp

/**
 * Money fields are Double, so amount minus lastAmount may not exactly equal what was claimed;
 * compare with a tolerance.
 */
data class GetRedEnvelopesResp(
    val amount: Double,//当前红包总金额
    val number: Int,//红包个数
    val responseDto: ResponseDto,//商户信息
    val receivNumber: Int,//已领取红包的个数
    val advertisement: Advertisement,//广告信息
    val userInfo: MutableList<UserInfo>,//玩家信息
    val receiveCount: Int,//领取总次数
    val lastAmount: Double,//剩余红金额
    val status: Int,//投放状态 0 正常投放 1 全都领取
    val addTime: Long,//创建时间
    val expiredTime: Long//到期时间
) {
    data class ResponseDto(
        val id: Long,//商户业务id
        val type: Int,//投放类型 0 广告商 1 商户
        val distance: Double,//距离(米)
        val province: String,//省
        val city: String,//市
        val poiAddress: String,//商店地址
        val address: String,//地址
        val lat: Double,//纬度
        val lon: Double//经度
    )

    data class Advertisement(
        val id: Long,//广告id
        val linkUrl: String,//广告链接
        val content: String,//广告文本
        val type: Int,//广告类型
        val channle: String,//广告来源
        val faileReason: String,//失效原因
    )

    /**
     * ResponseDto.distance is in metres; keep showScope in the same unit when deciding which
     * envelopes fall within range.
     */
    data class UserInfo(
        val wxOpenId: String,
        val zfbOpentId: String,
        val telphone: String,
        val id: Long,//用户id
        val name: String,//昵称
        val picture: String,//头像
        val balance: Double,//余额
        val invitationCode: String,//邀请码
        val isFirstWithdraw: Boolean,//是否第一次提现
        val showScope: Double//红包显示距离范围(显示范围内的红包)
    )
}
