/*
 * Holds a mutable list of users plus a count; each user carries an id, name and Double amounts.
 */
package com.velnetia.cat.model.bean.resp

data class GetFriendsListResp(
    val userList: MutableList<User>,
    val count: Int
) {
    data class User(
        val id: Long,
        val name: String,
        val picture: String,
        val showScope: Double,
        val receiveAmount: Double,
        val friendContribution: Double // 好友贡献的金额
    )
}
