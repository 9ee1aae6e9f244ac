package com.velnetia.cat.model.bean.req

/**
 * 项目名称：Cat
 */
data class RefreshTokenReq(
    val id: Long,
    val refreshToken: String
)
