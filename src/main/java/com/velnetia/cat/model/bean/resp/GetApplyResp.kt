/*
 * Holds one apply record as a flat data class; its three times are Long values, unlike the String
 * addTime in the other classes.
 */
package com.velnetia.cat.model.bean.resp

data class GetApplyResp(
    val id: Long,
    val userId: Long,
    val amount: Double,
    val fee: Double,
    val paymentChannel: String,
    val isCheck: Boolean,
    val isPass: Boolean,
    val status: Int,
    val transferId: Long,
    val operateName: String,
    val addTime: Long,
    val checkTime: Long,
    val transferTime: Long,
    val remark: String
)
