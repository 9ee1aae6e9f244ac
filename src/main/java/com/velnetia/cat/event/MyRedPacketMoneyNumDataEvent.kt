/*
 * Event that carries a selected page index plus a red packet amount and a count, both as strings.
 */
package com.velnetia.cat.event

data class MyRedPacketMoneyNumDataEvent(var pageSelected: Int,var redPacketMoney: String,var redPacketNum:String) {
    companion object {
        const val MyRedPacketMoneyNumDataEventTag = "MyRedPacketMoneyNumDataEventTag"
    }
}
