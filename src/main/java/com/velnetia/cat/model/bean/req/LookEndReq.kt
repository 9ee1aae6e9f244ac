package com.velnetia.cat.model.bean.req

/**
 * {
isDoubleLook:false不是看双倍,true就是看双倍
id
}
 */
data class LookEndReq(val id: String, val isDoubleLook: Boolean)
