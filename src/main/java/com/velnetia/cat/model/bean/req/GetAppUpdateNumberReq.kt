package com.velnetia.cat.model.bean.req

/**
 * {
"appVersion":"版本号",
"type":true 是否是安卓 ios false
}
 */
data class GetAppUpdateNumberReq(val appVersion: String, val type: Boolean)
