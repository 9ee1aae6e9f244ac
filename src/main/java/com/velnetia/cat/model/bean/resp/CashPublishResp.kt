package com.velnetia.cat.model.bean.resp

/**
 * 项目名称：Cat
 */
data class CashPublishResp(
    // 订单编号
    val orderId: String
)
