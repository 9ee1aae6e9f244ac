package com.velnetia.cat.model.bean.req

/**
 * 绑定手机号
 */
data class BindMobileNumberReq(
    val area:Int,//发码的区号
    val telphone:String,//需要绑定的手机号码
    val code:String,//验证码
    val token:String,
)
