package com.velnetia.cat.model.bean.resp

/**
 * 项目名称：Cat
 * 类的介绍：版本号
 */
data class GetAppNumberResp(

    val id: Int,

    val appVersion: String,

    val url: String,

    val isAndroid: Boolean,

    val isForce: Boolean,

    val isDisplay: Boolean,

    val content: String,

    val remark: String,

    val addTime: String,

    val mD5Str: String

)
