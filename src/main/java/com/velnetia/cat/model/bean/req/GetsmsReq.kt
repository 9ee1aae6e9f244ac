package com.velnetia.cat.model.bean.req

/**
 * {
"phone":"手机号"
}
 */
data class GetsmsReq(val phone: String)
