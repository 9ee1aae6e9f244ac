/*
 * Robolectric tests of login and session handling. They drive `Device` against its backend and
 * check the `userAuthInfo` preferences the app writes. `loginScreen` launches a device without a
 * session and taps through to `LoginActivity`. `login` delivers a WeChat `SendAuth.Resp` to the
 * app's `WXEntryActivity`, where errCode -2 is the cancelled case. Expired tokens, a failing
 * refresh endpoint and a blacklist mark are set only after the home screen is up. `getUserInfo` is
 * then called so that exactly one known request meets them.
 */
package com.velnetia.cat

import android.webkit.WebView
import com.blankj.utilcode.util.SPUtils
import com.velnetia.cat.activity.main.MainActivity
import com.velnetia.cat.config.Config
import com.velnetia.cat.activity.main.UserAgreementActivity
import com.velnetia.cat.activity.person.LoginActivity
import com.velnetia.cat.popup.SinglePointLoginPopup
import com.velnetia.cat.viewmodel.main.MainViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import start.Device

/** Login and session: tourist and WeChat login, a stored session, forced re-login, the agreement pages. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {

    /**
     * A getter, so each use reads the store again instead of holding one instance.
     */
    private val auth get() = SPUtils.getInstance("userAuthInfo")

    /** A phone with location on, near the stand-in's packets. */
    private fun device() = Device().apply { location(30.2741, 120.1551) }

    private fun loginScreen(device: Device = device()): Device {
        // With no stored session, the first screen's button leads to `LoginActivity`.
        device.launch().tap("btn_in_use")
        assertTrue(device.until { current is LoginActivity })
        return device
    }

    @Test
    fun `in review mode the tourist button logs in and opens the home screen`() {
        val device = device().apply { backend.appIsDisplay = false }
        loginScreen(device).tap("btn_tourist_login")
        assertTrue(device.until { current is MainActivity })
        // The token the app stored must belong, on the backend, to the id it stored.
        assertTrue(device.backend.userByToken(auth.getString("token"))!!.id == auth.getLong("id"))
    }

    @Test
    fun `a WeChat reply with a code logs in through Login`() {
        // The code "seed-lin" belongs to user 1, as the next asserts show.
        val device = loginScreen().tap("btn_wechat_login").login("seed-lin")
        assertTrue(device.until { current is MainActivity })
        assertEquals(1L, auth.getLong("id"))
        assertEquals("seed-lin", auth.getString("code"))
    }

    @Test
    fun `with the agreement unticked WeChat login sends nothing, and a cancelled reply changes nothing`() {
        // The agreement box starts ticked, so this tap unticks it before WeChat login is tried.
        val device = loginScreen().tap("ck_argee_agreement").tap("btn_wechat_login")
        assertTrue(device.toasts().any { it.contains("请确认并勾选用户协议和隐私协议") })
        // A cancelled reply arriving afterwards must neither leave the login screen nor store a
        // session.
        device.login(null)
        assertTrue(device.current is LoginActivity)
        // SPUtils returns an empty string for a missing key, so this means no token was ever
        // written.
        assertEquals("", auth.getString("token"))
    }

    @Test
    fun `a stored session skips the login screen, a disabled user lands on it`() {
        // User 2 has a stored session and is enabled, so the app goes straight home.
        assertTrue(device().also { returning(2) }.launch().until { current is MainActivity })

        // User 6 is disabled, so its stored session lands on the login screen with the disabled
        // toast.
        val device = device().also { returning(6) }.launch()
        assertTrue(device.until { current is LoginActivity })
        assertTrue(device.toasts().any { it.contains("用户已禁用") })
    }

    @Test
    fun `a stale token is refreshed and the request sent again`() {
        val device = device().also { returning(2) }.launch()
        assertTrue(device.until { current is MainActivity })
        // The expired token makes the next request get a 401, which the app answers with a
        // refresh.
        device.backend.expireToken(2)
        (device.current as MainActivity).viewModel.getUserInfo()
        // "token-u2" is what `returning(2)` stored, so a different value means the refresh was
        // saved.
        assertTrue(device.until { auth.getString("token") != "token-u2" })
        assertTrue(device.settle().current is MainActivity)
        // The new token must still belong to user 2, and the app must stay on the home screen.
        assertEquals(2L, device.backend.userByToken(auth.getString("token"))!!.id)
    }

    @Test
    fun `a 401 that can't be refreshed closes every screen and opens the login screen`() {
        val device = device().also { returning(2) }.launch()
        // the home screen's own first requests end first: each 401 among them would open login again
        assertTrue(device.until { current is MainActivity })
        device.settle(5000)
        device.backend.expireToken(2)
        // A refresh token the backend does not know makes the refresh itself fail.
        auth.put("refreshToken", "stale")
        (device.current as MainActivity).viewModel.getUserInfo()
        // A stack size of 1 means every other screen was closed, not just covered.
        assertTrue(device.until { current is LoginActivity && stack.size == 1 })
    }

    @Test
    fun `a 401 whose refresh the server fails opens the login screen too`() {
        val device = device().also { returning(2) }.launch()
        assertTrue(device.until { current is MainActivity })
        device.settle(5000)
        device.backend.expireToken(2)
        // `failing` holds endpoint paths the backend answers with failure; here only the refresh
        // endpoint fails.
        device.backend.failing += "User/RefreshToken"
        (device.current as MainActivity).viewModel.getUserInfo()
        assertTrue(device.until { current is LoginActivity && stack.size == 1 })
    }

    @Test
    fun `a reply marked blacklist shows the single-point popup, whose button leads to login`() {
        val device = device().also { returning(2) }.launch()
        assertTrue(device.until { current is MainActivity })
        // From here on, the backend's replies to user 2 carry the blacklist mark.
        device.backend.blacklist(2)
        (device.current as MainActivity).viewModel.getUserInfo()
        assertTrue(device.until { popups().any { it is SinglePointLoginPopup } })
        device.tap("btn_login_again")
        assertTrue(device.until { current is LoginActivity && stack.size == 1 })
    }

    @Test
    fun `the agreement link opens its page from the server`() {
        val device = loginScreen().tap("txt_user_agreement")
        assertTrue(device.current is UserAgreementActivity)
        val web = device.view("wb_help_center") as WebView
        // The page is loaded from the server's base URL, not from a bundled file.
        assertEquals(Config.BASE_URL + "/userAccess.html", shadowOf(web).lastLoadedUrl)
    }

    /**
     * A null `code` sends errCode -2 with no code; otherwise the reply carries the given code.
     */
    private fun Device.login(code: String?) = wechat(com.tencent.mm.opensdk.modelmsg.SendAuth.Resp().apply {
        if (code == null) errCode = -2 else this.code = code
    }, "WXEntryActivity")
}
