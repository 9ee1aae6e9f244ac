/*
 * Event that holds an integer code, with one tag for token expiry and another for single-point
 * login.
 */
package com.velnetia.cat.event

data class TokenExpiredEvent(var code: Int) {
    companion object {
        const val TokenExpiredEventTag = "TokenExpiredEventTag"
        const val SinglePointLoginEventTag = "SinglePointLoginEventTag"
    }
}
