/*
 * Carries an id plus code and msg, which stay reassignable after construction.
 */
package com.velnetia.cat.model.bean.resp

data class LookResp(
    val id: String,
    var code: Int,
    var msg: String
)
