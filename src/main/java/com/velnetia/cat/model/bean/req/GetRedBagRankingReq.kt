package com.velnetia.cat.model.bean.req

/**
pageNo	page	query	true	integer(int32)
pageSize	每页数量	query	true	integer(int32)	20
 */
data class GetRedBagRankingReq(val pageNo: Int, val pageSize: Int)
