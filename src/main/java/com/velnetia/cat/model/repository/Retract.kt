/*
 * Retracts a red packet by its numeric id through the shared client's service.
 */
package com.velnetia.cat.model.repository

import com.velnetia.cat.model.api.CatRetrofitClient

internal suspend fun retract(redPacketId: Long) = CatRetrofitClient.service.retract(redPacketId)
