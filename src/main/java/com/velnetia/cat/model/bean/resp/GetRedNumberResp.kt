/*
 * Holds two integer counts for daily red envelope claims, with no logic of its own.
 */
package com.velnetia.cat.model.bean.resp

data class GetRedNumberResp(
    val dayReceiveNumber: Int,//每天总领取次数
    val dayAvailableNumber: Int//今天剩余次数

)
