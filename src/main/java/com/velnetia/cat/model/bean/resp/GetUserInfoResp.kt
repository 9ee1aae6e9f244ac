/*
 * Data class of eleven read-only user fields mixing strings, numbers and flags; copy() changes
 * chosen fields and keeps the rest.
 */
package com.velnetia.cat.model.bean.resp

data class GetUserInfoResp(
    val wxOpenId: String,
    val zfbOpentId: String,
    val telphone: String,
    val id: Long,
    val name: String,
    val picture: String,
    val balance: Double,
    val invitationCode: String,
    val isFirstWithdraw: Boolean,
    val showScope:Double,
    val enabled: Boolean,
)
