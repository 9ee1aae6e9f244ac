package com.velnetia.cat.model.bean.req

// 绑定好友
data class BindFriendRsq(val invitationCode: Int)
