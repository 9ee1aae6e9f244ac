/*
 * Holds a ranking response as immutable data: a list of User entries, a count, and one separate
 * UserInfo entry with the same field names.
 */
package com.velnetia.cat.model.bean.resp

data class GetRedBagRankingResp(
    val userList: List<User>,
    val count: Int,
    val userInfo: UserInfo
) {
    data class User(
        val id: Long,
        val name: String,
        val picture: String,
        val showScope: Double,
        val receiveAmount: Double,
        val friendContribution: Float,
        val isActivation: Boolean,
        val sumProfit: Double,
        val ranking: Int
    )
    /**
     * Has the same fields as User, but id, showScope and friendContribution are Int here rather
     * than Long, Double and Float.
     */
    data class UserInfo(
        val id: Int,
        val name: String,
        val picture: String,
        val showScope: Int,
        val receiveAmount: Double,
        val friendContribution: Int,
        val isActivation: Boolean,
        val sumProfit: Double,
        val ranking: Int
    )
}
