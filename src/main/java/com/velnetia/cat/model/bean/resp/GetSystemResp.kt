/*
 * Immutable data class holding five numeric values, compared by value.
 */
package com.velnetia.cat.model.bean.resp

data class GetSystemResp(
    val withdrawScale: Int,
    val withdrawRatio: Double,
    val minAverageAmount: Double,
    val maxAverageAmount: Double,
    val maxRedPacketNumber: Int,
)
