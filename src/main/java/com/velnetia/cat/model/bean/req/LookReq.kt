package com.velnetia.cat.model.bean.req

/**
 * {"source":"何来","channle":"渠道"}
 */
data class LookReq(val channle: String, val source: Int)
