/*
 * Pairs a list of Detail rows with a count and an amount; nothing here keeps count equal to the
 * list size.
 */
package com.velnetia.cat.model.bean.resp

/**
 * Because details is a MutableList, a copy() made from this class shares the same list object.
 */
data class GetBalanceDetailResp(
    val details: MutableList<Detail>,
    val count: Int,
    val amount: Double
) {
    data class Detail(
        val id: Long,
        val type: Int,
        val amount: Double,
        val addTime: String,
        val remark: String,
        val balance: Double,
        val withdrawalType: Int,
        val isCheck: Boolean,
        val isPass: Boolean,
        val status: Int
    )
}
