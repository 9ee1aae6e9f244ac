package com.velnetia.cat.model.bean.req

/**
 * {
"type":2,
"pageSize":15,
"pageNo":1
}
 */
data class GetBalanceDetailsReq(val type: Int, val pageNo: Int, val pageSize: Int)
