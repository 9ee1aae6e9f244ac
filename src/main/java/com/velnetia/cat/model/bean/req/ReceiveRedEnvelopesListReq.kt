package com.velnetia.cat.model.bean.req

/**
 * 项目名称：Cat
 * 类的介绍：接收红包列表
 */
data class ReceiveRedEnvelopesListReq(
    val pageNo: Int,
    val pageSize: Int
)
