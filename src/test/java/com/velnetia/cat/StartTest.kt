/*
 * Checks the start of the app up to the login screen: accepting the agreement popup, declining it,
 * and a forced update published on the backend before launch.
 */
package com.velnetia.cat

import com.velnetia.cat.activity.WelcomeActivity
import com.velnetia.cat.activity.person.LoginActivity
import com.velnetia.cat.popup.CheckUserAgreementPopup
import com.velnetia.cat.popup.UpdateAppPopup
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.Device

/** The start: agreement, permissions, update check, splash, then the login screen. */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun `accepting the agreement leads through the update check to the login screen`() {
        val device = Device().launch()
        assertTrue(device.popups().any { it is CheckUserAgreementPopup })
        device.tap("btn_in_use")
        assertTrue(device.until { current is LoginActivity })
    }

    @Test
    fun `declining the agreement finishes the app`() {
        val device = Device().launch().tap("btn_not_in_use")
        // Declining must finish every activity and leave the device's stack empty.
        assertTrue(device.until { stack.isEmpty() })
    }

    @Test
    fun `a forced update to a newer version stops at the update popup`() {
        val device = Device()
        device.backend.publishVersion("1.1", isForce = true)
        // Four seconds after agreeing, a forced newer version still holds the app on the welcome
        // screen behind the update popup.
        device.launch().tap("btn_in_use").settle(4000)
        assertTrue(device.current is WelcomeActivity)
        assertTrue(device.popups().any { it is UpdateAppPopup })
    }
}
