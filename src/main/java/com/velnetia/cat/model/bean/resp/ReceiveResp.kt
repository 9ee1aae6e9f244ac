/*
 * Immutable data holder for a receive response, and all five properties are val.
 */
package com.velnetia.cat.model.bean.resp

data class ReceiveResp(
        val amount: Double,
        val receiveId: Long,
        val isDouble: Boolean,
        val picture: String,
val name: String
)
