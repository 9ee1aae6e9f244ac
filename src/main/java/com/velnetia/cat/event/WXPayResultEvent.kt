/*
 * Event that holds a pay result's integer errCode and is keyed by WXPayResultEventTag.
 */
package com.velnetia.cat.event

data class WXPayResultEvent(var errCode: Int) {
    companion object {
        const val WXPayResultEventTag = "WXPayResultEventTag"
    }
}
