/*
 * Holds an id, a name and a picture string as a plain data class.
 */
package com.velnetia.cat.model.bean.resp

data class GetCodeUserInfoResp(
    val id: Int,
    val name: String,
    val picture: String
)
