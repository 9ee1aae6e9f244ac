/*
 * Robolectric tests, launched through `home(1)`, for the message list, the settings page, app
 * update and log out. Message tests compare unread markers and badges with the `isHaveRead` flags
 * stored on the backend. Update tests publish a version on the backend, tap through to download,
 * and watch the `btn_update` text and the intents the app sends out. They also check that the
 * downloaded file lands at the `apk` path. The log out test checks which `userAuthInfo` keys
 * survive.
 */
package com.velnetia.cat

import android.content.Intent
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import backend.Message
import com.blankj.utilcode.util.PathUtils
import com.blankj.utilcode.util.SPUtils
import com.velnetia.cat.activity.main.MainActivity
import com.velnetia.cat.activity.main.UserAgreementActivity
import com.velnetia.cat.activity.person.AppUpdateActivity
import com.velnetia.cat.activity.person.LoginActivity
import com.velnetia.cat.activity.person.PersonActivity
import com.velnetia.cat.adapter.person.MessageAdapter
import com.velnetia.cat.popup.UpdateAppPopup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** Messages, settings, app update, log out (issue 15). */
@RunWith(RobolectricTestRunner::class)
class MessageSettingTest {

    /**
     * A getter, so the path is built again each time from PathUtils' external download directory.
     */
    private val apk get() = File(PathUtils.getExternalAppDownloadPath() + "/AmusingCat.apk")

    @Test
    fun `reading a message marks it read on the server, and the unread badges follow`() {
        val d = home(1).tap("btn_person").tap("cl_information")
        assertTrue(d.texts().containsAll(listOf("系统通知", "好友贡献收益", "红包已到账")))
        // Two of user 1's seed messages start unread, each with its own marker.
        assertEquals(2, d.views("txt_task_isnew").size)
        // Opening both rows reads both unread messages; `tap` returns the device, so the taps
        // chain.
        d.tap("cl_message_item", 0).tap("cl_message_item", 1)
        assertTrue(d.views("txt_task_isnew").isEmpty())
        // An `isHaveRead` value of 1 marks a message as read on the server.
        assertTrue(d.backend.state.messages.filter { it.userId == 1L }.all { it.isHaveRead == 1 })
        // The badge must be gone on both the person screen and the home screen after going back.
        assertTrue(d.back().current is PersonActivity && d.views("btn_have_message").isEmpty())
        assertTrue(d.back().current is MainActivity && d.views("btn_have_message").isEmpty())
    }

    @Test
    fun `a failed load-more of messages is asked for again, not skipped`() {
        // Sixty extra messages for user 1 push the list past its first page.
        val d = home(1) { backend.state.run { repeat(60) { messages += Message(nextId(), 1, 0, "通知", "", 1, 1) } } }
        d.tap("btn_person").tap("cl_information")
        val rows = { ((d.view("rc_message") as RecyclerView).adapter as MessageAdapter).data }
        // The first load brings 50 rows, one page.
        assertEquals(50, rows().size)
        d.loadMoreAfterAFailure("srf_message", "Message/GetMessage")
        // The list must end up holding every one of user 1's messages, so the page that failed was
        // fetched again.
        assertTrue(d.until { rows().size == d.backend.state.messages.count { it.userId == 1L } })
    }

    @Test
    fun `settings show the cache size, clear the cache and open the pages from the server`() {
        val d = home(1)
        // A 4096-byte file makes the cache size non-zero before the settings screen opens.
        File(d.app.cacheDir, "cached.bin").writeBytes(ByteArray(4096))
        d.tap("btn_person").tap("cl_setting")
        // The size shows in a form like "4.00KB", digits and dots followed by KB or MB.
        assertTrue(d.texts().any { it.matches(Regex("[0-9.]+[KM]B")) })
        d.tap("cl_clean_cache")
        // After clearing, the size reads "0.00B", and the cache directory is empty.
        assertTrue("0.00B" in d.texts() && d.toasts().any { it.contains("缓存清理完成！") })
        assertTrue(d.app.cacheDir.listFiles()!!.isEmpty())
        for ((row, page) in listOf("cl_user_agreement" to "/userAccess.html", "cl_privacy_agreement" to "/privacyPolicy.html", "cl_customer_feedback" to "/feedBack_form.html")) {
            assertTrue(d.tap(row).current is UserAgreementActivity)
            // Each row opens `UserAgreementActivity` with its page in the `agreement_url` extra.
            assertTrue((d.current as UserAgreementActivity).intent.getStringExtra("agreement_url")!!.contains(page))
            d.back()
        }
    }

    @Test
    fun `a download whose MD5 matches goes to the installer, a wrong one asks to retry`() {
        val d = home(1)
        // The version is published before the settings page opens, so its version button shows.
        d.backend.publishVersion("2.0", isForce = false)
        d.tap("btn_person").tap("cl_setting")
        assertTrue(d.view("btn_app_version").isShown)
        d.tap("cl_about")
        assertTrue(d.current is AppUpdateActivity && "检测到最新版本为V2.0" in d.texts())
        d.tap("btn_update")
        // The installer may be reached through `ACTION_VIEW` or `ACTION_INSTALL_PACKAGE`, so
        // either intent passes.
        assertTrue(d.until { outside.any { it.action == Intent.ACTION_VIEW || it.action == Intent.ACTION_INSTALL_PACKAGE } })
        assertEquals("立即安装", (d.view("btn_update") as Button).text)

        d.back().tap("cl_about")
        // After this second publish of 2.0, the next download must end in the retry text; this is
        // the wrong-MD5 case.
        d.backend.publishVersion("2.0", isForce = false)
        d.tap("btn_update")
        assertTrue(d.until { (view("btn_update") as Button).text == "校验失败，请重试" })
        // Deleting the file forces a fresh download, which must still fail the check and leave the
        // file on disk.
        apk.delete()
        d.tap("btn_update")
        assertTrue(d.until { apk.exists() && (view("btn_update") as Button).text == "校验失败，请重试" })
    }

    @Test
    fun `the update screen made again leaves the download to itself, not to the screen before`() {
        val d = home(1)
        d.backend.publishVersion("2.0", isForce = false)
        d.tap("btn_person").tap("cl_setting").tap("cl_about")
        val old = d.current as AppUpdateActivity
        // Recreating the activity keeps its ViewModel, as Android's ViewModel survives recreation.
        d.stack.last().controller.recreate()
        assertTrue(d.current !== old && (d.current as AppUpdateActivity).viewModel === old.viewModel)
        d.tap("btn_update")
        assertTrue(d.until { (view("btn_update") as Button).text == "立即安装" })
        // The old screen's progress view stays GONE, so only the new screen shows the download.
        assertEquals(View.GONE, old.findViewById<View>(R.id.txt_update_progress).visibility)
    }

    @Test
    fun `the home screen's update popup downloads to the installer, and next time skips that version`() {
        val d = home(1) { backend.publishVersion("2.0", isForce = false) }
        assertTrue(d.until { popups().any { it is UpdateAppPopup } })
        d.tap("btn_update")
        assertTrue(d.until { outside.isNotEmpty() && (view("btn_update") as Button).text == "立即安装" })
        // The first device is finished before a second launch reads the same preferences.
        d.finish()
        val f = home(1) { backend.publishVersion("2.1", isForce = false) }
        assertTrue(f.until { popups().any { it is UpdateAppPopup } })
        f.tap("txt_next_update")
        // Tapping next-update stores the offered version under `skipUpdateVersion` and closes the
        // popup.
        assertEquals("2.1", SPUtils.getInstance("userAuthInfo").getString("skipUpdateVersion"))
        assertFalse(f.popups().any { it is UpdateAppPopup })
    }

    @Test
    fun `log out keeps isDisplay, drops the session and the push alias, and leaves only the login screen`() {
        val d = home(1)
        // `isDisplay` is set to false before log out so that the test can show it survives.
        SPUtils.getInstance("userAuthInfo").put("isDisplay", false)
        d.tap("btn_person").tap("cl_setting").tap("btn_logout")
        assertTrue(d.until { current is LoginActivity && stack.size == 1 })
        assertEquals("", SPUtils.getInstance("userAuthInfo").getString("token"))
        assertFalse(SPUtils.getInstance("userAuthInfo").getBoolean("isDisplay", true))
        // The push alias is read from the app's "jpush" preferences and must be gone.
        assertNull(d.app.getSharedPreferences("jpush", 0).getString("alias", null))
    }
}
