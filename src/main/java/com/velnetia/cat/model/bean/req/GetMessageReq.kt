package com.velnetia.cat.model.bean.req

/**
 * {
pageSize	每页数量	query	true	integer(int32)	20
pageNo	page	query	true
 */
data class GetMessageReq(val pageNo: Int, val pageSize: Int)
