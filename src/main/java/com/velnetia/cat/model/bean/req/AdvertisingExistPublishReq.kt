/*
 * Immutable request data for publishing an existing advertising record, with location, user,
 * amount, number and payment channel. Every field is required and non-null.
 */
package com.velnetia.cat.model.bean.req

data class AdvertisingExistPublishReq(
    val advertisingId: Long,
    val type: Int,
    val distance: Double,
    val province: String,
    val city: String,
    val poiAddress: String,
    val address: String,
    val lat: Double,
    val lon: Double,
    val ip: String,
    val userId: Long,
    val amount: Double,
    val number: Int,
    val paymentChannel: String,
    val area: String
)
