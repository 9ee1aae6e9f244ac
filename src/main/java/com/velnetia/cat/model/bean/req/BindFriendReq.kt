package com.velnetia.cat.model.bean.req

// 绑定好友
data class BindFriendReq(val invitationCode: Int)
