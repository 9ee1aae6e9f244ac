/*
 * Data class pairing two Double totals with a list of Red entries; equality also compares the list
 * element by element.
 */
package com.velnetia.cat.model.bean.resp

data class HairRedEnvelopesListResp(
    val receiveAmount: Double,
    val receiveNumber: Double,
    val redList: List<Red>
) {
    /**
     * Nested data class, referenced as HairRedEnvelopesListResp.Red, holding ten read-only fields
     * for each list entry.
     */
    data class Red(
        val id: Long,
        val amount: Int,
        val addTime: String,
        val content: String,
        val linkUrl: String,
        val type: Int,
        val channle: String,
        val receiveCount: Int,
        val status: Int,
        val advertisingId: Int,
    )
}
