/*
 * Event that pairs an integer type with an untyped payload; type 1 is
 * mainDataType_AddDayAvailableNumber.
 */
package com.velnetia.cat.event

data class MainDataEvent(var mainDataType: Int, var mainData: Any) {
    companion object {
        const val MainDataEventTag = "MainDataEventTag"

        const val mainDataType_AddDayAvailableNumber = 1

    }
}
