/*
 * Request payload with a single Long field, receiveInfoId, and no other data.
 */
package com.velnetia.cat.model.bean.req

data class DoubleReceiveReq(
    val receiveInfoId : Long
)
