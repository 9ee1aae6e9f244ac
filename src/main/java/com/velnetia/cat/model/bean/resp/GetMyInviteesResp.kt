/*
 * Holds an invitation summary response as immutable values, with a single nested MyInvitees record
 * rather than a list.
 */
package com.velnetia.cat.model.bean.resp

data class GetMyInviteesResp(
    val id: Long,
    val myInvitees: MyInvitees,
    val invitationCode: String,
    val friendsCount: Int,
    val inCome: Double,
    val friendIncomeAmount: Double, // 我的好友对我的贡献
    val toDayFriendIncomeAmount: Double,
    val activeNum: Int,
    val incomeTransferBalanceAmount: Double,
) {
    /**
     * This is one nested record, and its fields are reached only through myInvitees.
     */
    data class MyInvitees(
        val id: Long,
        val picture: String,
        val userCount: Int,
        val friendInCome: Double,
        val name: String,
    )
}
