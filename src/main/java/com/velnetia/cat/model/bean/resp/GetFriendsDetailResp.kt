/*
 * Holds a list of detail entries with a count and an amount alongside it.
 */
package com.velnetia.cat.model.bean.resp

data class GetFriendsDetailResp(
    val details: List<Detail>,
    val count: Int,
    val amount: Double
) {
    data class Detail(
        val type: Int,
        val amount: Double,
        val addTime: String,
        val remark: String
    )
}
