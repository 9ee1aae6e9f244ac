package com.velnetia.cat.model.bean.req

/**pageSize: 15
 * pageNo: 1
 */
data class GetFriendsDetailReq(val pageNo: Int, val pageSize: Int)
