/*
 * Immutable money application for one user ID, with an amount and a payment channel, all required.
 */
package com.velnetia.cat.model.bean.req

data class ApplyMoneyReq(
    val userId: Long,
    val amount: Double,
    val paymentChannel: String
)
