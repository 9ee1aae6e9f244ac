/*
 * Holds a home page response as immutable data, with daily counts grouped in RedNumber and entries
 * kept in list.
 */
package com.velnetia.cat.model.bean.resp

data class HomePageResp(
    val picture: String,
    val balance: Double,
    val showScope: Double,
    val userReceiveNumber: Int,
    val redNumber: RedNumber,
    val redPacketRefreshTime: Int,
    val list: List<addr>
) {

    /**
     * One list entry, pairing lat and lon coordinates with its display picture and name.
     */
    data class addr(
        val id: Long,
        val advId: Long,
        val lat: Double,
        val lon: Double,
        val distance: Double,
        val range: Double,
        val isCashRedPacket: Boolean,
        val picture: String,
        val name: String
    )

    data class RedNumber(
        val dayReceiveNumber: Int,
        val dayAvailableNumber: Int
    )
}
