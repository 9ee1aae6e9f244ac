/*
 * Holds one advertising record as immutable non-null values, so the constructor needs every field.
 */
package com.velnetia.cat.model.bean.resp

data class GetRedAdvertisingResp(
    val id: Long,
    val linkUrl: String,
    val content: String,
    val type: Int,
    val channle: String,
    val faileReason: String,
    val code: Long,
    val name: String,
    val picture: String,
)
