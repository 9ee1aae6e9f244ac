/*
 * Request payload carrying a user's nickname and avatar picture, both as strings.
 */
package com.velnetia.cat.model.bean.req

data class EditNameAndPictureReq(
    val name: String, // 用户昵称
    val picture: String, // 用户头像
)
