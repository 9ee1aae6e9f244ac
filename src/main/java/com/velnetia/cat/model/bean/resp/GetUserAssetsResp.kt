/*
 * Data class holding two Double amounts; equal amounts give equal instances.
 */
package com.velnetia.cat.model.bean.resp

data class GetUserAssetsResp(
    val balance: Double,
    val sumBalance: Double
)
