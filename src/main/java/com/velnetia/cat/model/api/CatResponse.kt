/*
 * Generic response envelope with code, message and payload; code 200 means success.
 */
package com.velnetia.cat.model.api

data class CatResponse<T>(
    val code: Int,
    val msg: String,
    val data: T
) {
    fun isSuccess() = code == 200
}
