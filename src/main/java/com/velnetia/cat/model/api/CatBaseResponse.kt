/*
 * Response envelope carrying only a status code and a message, with no payload.
 */
package com.velnetia.cat.model.api

data class CatBaseResponse(
    val code: Int,
    val msg: String
)
