package com.velnetia.cat.model.bean.req

/**
 *code: 验证码
 * area: 86
 * checkCode:
 *  telphone: 电话号码
 *  token:
 */
data class EditTelPhoneReq(val checkCode: Long, val area: Int, val telphone: String, val code: String, val token: String)
