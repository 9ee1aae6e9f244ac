/*
 * Event that holds a mutable login code string and is keyed by LoginDataEventTag.
 */
package com.velnetia.cat.event

data class LoginDataEvent(var loginDataCode: String) {
    companion object {
        const val LoginDataEventTag = "LoginDataEventTag"
    }
}
