package com.velnetia.cat.model.bean.req

/**
 * {
"type":true 是否提现到零钱
"pageSize":5
"pageNo":1
}
 */
data class GetFriendsListReq(val type: Boolean, val pageNo: Int, val pageSize: Int)
