/*
 * Event that holds one integer, which is 0 when the event is built without arguments.
 */
package com.velnetia.cat.event

data class NetworkErrorEvent(var NetworkErrorEvent: Int = 0) {
    companion object {
        const val NetworkErrorEventTag = "NetworkErrorEventTag"
    }
}
