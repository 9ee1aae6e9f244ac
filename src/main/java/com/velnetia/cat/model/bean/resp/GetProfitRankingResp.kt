/*
 * Holds a ranking response as a list of User rows plus a separate count, which this code never
 * checks against the list size.
 */
package com.velnetia.cat.model.bean.resp

data class GetProfitRankingResp(
    val userList: List<User>,
    val count: Int,
) {
    /**
     * Amounts here are whole Ints, unlike the Double amounts in GetMyInviteesResp.
     */
    data class User(
        val id: Long,
        val name: String,
        val picture: String,
        val showScope: Int,
        val receiveAmount: Int,
        val friendContribution: Int,
        val isActivation: Boolean,
        val sumProfit: Int,
    )
}
