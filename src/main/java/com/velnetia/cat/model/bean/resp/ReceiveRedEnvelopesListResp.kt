/*
 * Immutable holder for a red-envelope list response that pairs two Double summary figures with a
 * read-only list of Red entries.
 */
package com.velnetia.cat.model.bean.resp

/**
 *领取红包列表data
 */
data class ReceiveRedEnvelopesListResp(
        val receiveAmount: Double,
        val receiveNumber: Double,
        val redList: List<Red>
) {
    /**
     * Every property of Red is var, so an entry can be changed in place after it is built.
     */
    data class Red(
            var id: Long,
            var amount: Double,
            var addTime: Long,
            var content: String,
            var linkUrl: String,
            var type: Int,
            var channle: String,
            var receiveCount: Int,
            var status: Int,
            var payStatus: Int,
            var advertisingId: Long,
    var refundStatus: Int,
            var isDoubleReceiv: Boolean
    )
}
