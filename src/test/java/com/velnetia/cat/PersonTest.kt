/*
 * Drives the personal-centre screens of a Robolectric device as a user would and checks each step
 * both on screen and in the backend's state. Each test takes its device from home(n) and taps
 * through to the personal page. User 1 has a bound phone and a verified name, and user 5 has
 * neither. The album picker is answered through Device.answer, SMS codes are read back from the
 * backend, and Alipay's reply comes from AuthTask.answer.
 */
package com.velnetia.cat

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.webkit.WebView
import android.widget.EditText
import com.alipay.sdk.app.AuthTask
import com.blankj.utilcode.util.SPUtils
import com.velnetia.cat.activity.main.MainActivity
import com.velnetia.cat.activity.main.MyRedPacketActivity
import com.velnetia.cat.activity.main.UserAgreementActivity
import com.velnetia.cat.activity.person.BindingPhoneActivity
import com.velnetia.cat.activity.person.MessageActivity
import com.velnetia.cat.activity.person.MoneyWithdrawalActivity
import com.velnetia.cat.activity.person.MyInviteCodeActivity
import com.velnetia.cat.activity.person.PersonActivity
import com.velnetia.cat.activity.person.SettingActivity
import com.velnetia.cat.activity.person.UserInfoActivity
import com.velnetia.cat.config.Config
import com.velnetia.cat.popup.ChangePhoneSuccPopup
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import start.Device
import java.io.File

/** Personal centre and profile (issue 12). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PersonTest {

    /**
     * AuthTask.answer is static and shared by the whole process, so it is cleared after every
     * test, or a later test would inherit the successful authorisation set below.
     */
    @After
    fun noAlipay() { AuthTask.answer = null }

    @Test
    fun `my page shows my name, code, balance and unread count, and its rows open their screens`() {
        val d = home(1).tap("btn_person")
        assertTrue(d.texts().containsAll(listOf("林小雨", "100001", "¥ 12.5", "2")))
        val rows = listOf("img_avatar" to UserInfoActivity::class, "cl_my_wallet" to MoneyWithdrawalActivity::class,
            "cl_my_invitation_code" to MyInviteCodeActivity::class, "cl_my_red_packet" to MyRedPacketActivity::class,
            "cl_information" to MessageActivity::class, "cl_setting" to SettingActivity::class, "cl_help_center" to UserAgreementActivity::class)
        // Back must return to the personal page before the next row is tapped, or the next tap
        // would search the wrong screen's views.
        for ((row, screen) in rows) {
            assertEquals(screen, d.tap(row).current!!::class)
            d.back()
            assertTrue(d.current is PersonActivity)
        }
        d.tap("cl_help_center")
        // The help row is tapped again because the loop's back left its screen, and its web view
        // must have loaded the help page under the backend's base URL.
        assertEquals(Config.BASE_URL + "/helpCenter.html", shadowOf(d.view("wb_help_center") as WebView).lastLoadedUrl)
    }

    @Test
    fun `my info tells a bound phone and a verified name from their absence`() {
        assertTrue(home(1).tap("btn_person").tap("img_avatar").texts().containsAll(listOf("林小雨", "已绑定", "已认证")))
        assertTrue(home(5).tap("btn_person").tap("img_avatar").texts().containsAll(listOf("周婷", "未绑定", "未认证")))
    }

    @Test
    fun `a picture from the album is uploaded and becomes my avatar on the server and on my pages`() {
        val d = home(1).tap("btn_person").tap("img_avatar").tap("cl_avatar").tap("btn_change_avatar").tap("txt_choice_album")
        val png = File(d.app.cacheDir, "pick.png")
        // A real 40 by 30 PNG is written so the upload carries decodable image bytes.
        png.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        d.answer(Activity.RESULT_OK, Intent().setData(Uri.fromFile(png)))
        // The upload finishes off the main thread, so the test polls until the backend's stored
        // path lies under /files/.
        assertTrue(d.until { backend.state.user(1)!!.picture.contains("/files/") })
        val picture = d.backend.state.user(1)!!.picture
        // Each back pops one screen, and both the info page and the personal page must then hold
        // the same new path in userAvatar.
        assertTrue(d.back().until { (current as UserInfoActivity).userAvatar == picture })
        assertTrue(d.back().until { (current as PersonActivity).userAvatar == picture })
    }

    @Test
    fun `a new nickname is saved and shown on my info and my page`() {
        val d = home(1).tap("btn_person").tap("img_avatar").tap("cl_nickname")
        assertEquals("林小雨", (d.view("edtxt_nickname") as EditText).text.toString())
        d.type("edtxt_nickname", "小雨").tap("btn_save_nickname")
        assertEquals("小雨", d.backend.state.user(1)!!.name)
        assertTrue(d.current is UserInfoActivity && "小雨" in d.texts())
        assertTrue("小雨" in d.back().texts())
    }

    @Test
    fun `binding a phone takes the code the server sent, a wrong code is refused with its message`() {
        val d = home(5).tap("btn_person").tap("img_avatar").tap("cl_phone_number")
        d.type("edtxt_phone", "13900000005").tap("btn_send_code")
        // The send button must be disabled right after a code goes out.
        assertFalse(d.view("btn_send_code").isEnabled)
        val code = d.backend.lastSmsCode()!!
        // The wrong code is chosen so that it surely differs: if the server sent 123456 the test
        // types 654321, otherwise it types 123456.
        d.type("edtxt_code", if (code == "123456") "654321" else "123456").tap("btn_binding_phone")
        assertTrue(d.toasts().any { it.contains("验证码错误") })
        d.type("edtxt_code", code).tap("btn_binding_phone")
        assertEquals("13900000005", d.backend.state.user(5)!!.telphone)
        assertTrue(d.current is UserInfoActivity && "已绑定" in d.texts())
    }

    @Test
    fun `changing the phone verifies the old number, binds the new one and ends in the success popup`() {
        val d = home(1).tap("btn_person").tap("img_avatar").tap("cl_phone_number")
        // User 1 already has a phone, so the form opens on the old number, and the first code
        // round verifies that number before the new one is entered.
        assertEquals("13800000001", (d.view("edtxt_phone") as EditText).text.toString())
        d.tap("btn_send_code").type("edtxt_code", d.backend.lastSmsCode()!!).tap("btn_binding_phone")
        // In the second round the same fields take the new number and its own freshly sent code.
        d.type("edtxt_phone", "13900000001").tap("btn_send_code").type("edtxt_code", d.backend.lastSmsCode()!!).tap("btn_binding_phone")
        assertEquals("13900000001", d.backend.state.user(1)!!.telphone)
        assertTrue(d.popups().any { it is ChangePhoneSuccPopup })
        assertTrue(d.tap("img_back").current is UserInfoActivity)
    }

    @Test
    fun `Alipay's refusal shows the failure, an authorisation marks me verified`() {
        val d = home(5).tap("btn_person").tap("img_avatar").tap("cl_verified").tap("btn_verified_name")
        assertTrue(d.toasts().any { it.contains("支付宝授权失败") })
        // This is a scripted reply with status 9000, and the alipay_open_id in its result is the
        // value the backend must save for user 5.
        AuthTask.answer = { mapOf("resultStatus" to "9000", "memo" to "", "result" to "success=true&result_code=200&alipay_open_id=20880005&user_id=2088000000000005") }
        d.tap("btn_verified_name")
        assertTrue(d.until { backend.state.user(5)!!.zfbOpentId == "20880005" })
        assertTrue(d.until { views("cl_verified_name_succ").isNotEmpty() })
        assertTrue("已认证" in d.back().texts())
    }
}
