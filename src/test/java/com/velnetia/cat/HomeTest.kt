/*
 * Shared launch helpers and Robolectric tests of the home screen. `returning` writes the agreement
 * flag and a stored session into the same SPUtils stores the app reads. `home` builds a `Device`,
 * runs the caller's `before` block on it, sets the location, stores the session, launches, and
 * waits up to 20 000 ms for packets on the map. `packets` keeps only markers that carry a packet
 * object, keyed by packet id. The tests cover the map and panels, review mode, the GPS flow, the
 * refresh countdown, the update and message badges, navigation, and exiting with two backs.
 */
package com.velnetia.cat

import android.os.Looper
import android.view.View
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.blankj.utilcode.util.SPUtils
import com.velnetia.cat.activity.main.MainActivity
import com.velnetia.cat.activity.main.MyRedPacketActivity
import com.velnetia.cat.activity.main.SendRedPacketActivity
import com.velnetia.cat.activity.person.MoneyWithdrawalActivity
import com.velnetia.cat.activity.person.PersonActivity
import com.velnetia.cat.activity.person.ShareInviteCodePopup
import com.velnetia.cat.model.bean.resp.HomePageResp
import com.velnetia.cat.popup.GPSNotOpenPopup
import com.velnetia.cat.popup.GetNumPopupHint
import com.velnetia.cat.popup.UpdateAppPopup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import start.Device
import start.Start
import java.time.Duration

/** Seed user [userId] accepted the agreement and logged in earlier. */
fun returning(userId: Long) {
    // Both stores are written before `launch()` in every caller, so the app finds them on its
    // first read.
    SPUtils.getInstance("userAgreement").put("checkUserAgreement", true)
    SPUtils.getInstance("userAuthInfo").run {
        // Token values are built from the id, so user 2 gets "token-u2". `LoginTest` checks that
        // this value changes after a refresh.
        put("code", "seed"); put("id", userId); put("token", "token-u$userId"); put("refreshToken", "refresh-u$userId")
    }
}

/** Near the seed's packets in 杭州市 (30.2741, 120.1551). */
const val LAT = 30.2745
/**
 * These sit 0.0004 degrees of latitude and 0.0005 of longitude from the point above.
 */
const val LON = 120.1556

/** The app launched by a returning seed user [userId] at a location near the seed's packets. */
fun home(userId: Long = 1, before: Device.() -> Unit = {}): Device {
    val d = Device()
    // `before` runs ahead of the location, the session and the launch, so backend changes made
    // there are what the app loads first.
    d.before()
    d.location(LAT, LON)
    returning(userId)
    d.launch()
    // Packets on the map show that the first home page reply has arrived.
    assertTrue(d.until(20_000) { current is MainActivity && packets().isNotEmpty() })
    return d
}

/** The markers of real packets, by packet id. */
fun Device.packets(): Map<Long, Marker> =
    map().mapScreenMarkers.mapNotNull { m -> (m.getObject() as? HomePageResp.addr)?.let { it.id to m } }.toMap()

/** Issue 6: the home screen. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {

    @Test
    fun `near my location the map shows the packets inside my circle, decoys outside and my panels`() {
        val d = home()
        val activity = d.current as MainActivity
        // The camera is centred on the device's location, not on the packets.
        assertEquals(LatLng(LAT, LON), d.map().cameraPosition.target)
        assertEquals("杭州市", activity.city)
        // Seed packets 21 to 25 all show here; the review-mode test shows that 24 and 25 are the
        // ones it hides.
        assertEquals(setOf(21L, 22L, 23L, 24L, 25L), d.packets().keys)
        assertTrue(d.packets().values.all { activity.circleMap.contains(it.position) })
        // Decoys are the markers with no packet object. The check accepts any count from 5 to 9,
        // all of them outside the circle.
        val decoys = d.map().mapScreenMarkers.filter { it.getObject() == null }
        assertTrue(decoys.size in 5..9 && decoys.none { activity.circleMap.contains(it.position) })
        val user = d.backend.state.user(1)!!
        // The balance text is parsed as a Double and compared within 0.001 of the stored balance.
        assertEquals(user.balance, d.text("txt_overage").toDouble(), 0.001)
        assertEquals(user.dayAvailable.toString(), d.text("txt_remaining_num"))
        assertEquals(user.receiveNumber.toString(), d.text("txt_total_num"))
        assertEquals("(200米)", d.text("txt_expansion_distance"))
    }

    @Test
    fun `in review mode the ad packets stay off the map and videos for grabs are refused`() {
        // With `appIsDisplay` false the backend reports review mode, and user 1 is left with 2
        // grabs.
        val d = home { backend.appIsDisplay = false; synchronized(backend.state) { backend.state.user(1)!!.dayAvailable = 2 } }
        // Ad packets 24 and 25 are missing in review mode.
        assertEquals(setOf(21L, 22L, 23L), d.packets().keys)
        d.tap("cl_redpacket")
        assertTrue(d.until { popups().any { it is GetNumPopupHint } })
        d.tap("btn_get_num")
        assertTrue(d.toasts().any { it.contains("获取数量功能正在开发中") })
    }

    @Test
    fun `with location off the GPS popup opens the settings, and coming back with location on shows the map`() {
        val d = Device()
        // A null location stands for location services being turned off.
        d.location(null)
        returning(1)
        d.launch()
        assertTrue(d.until(20_000) { popups().any { it is GPSNotOpenPopup } })
        d.tap("btn_open_gps_settings")
        // `outside` records the intents the app sent out of itself. The last one must open the
        // location settings.
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, d.outside.last().action)
        d.location(LAT, LON)
        // This returns result code 0 with no data to the activity, as coming back from the
        // settings screen. By then the location is on.
        d.answer(0, null)
        assertTrue(d.until { packets().size == 5 })
    }

    @Test
    fun `the refresh countdown fetches the packets again when it ends, and the refresh button re-centres the map`() {
        val d = home()
        // Right after launch the minute part reads 04, so the refresh countdown is under five
        // minutes.
        assertEquals("04", d.text("txt_refresh_redpacket_time_minute"))
        // Status 4 removes packet 22 from the next fetch, so the reload can be seen.
        synchronized(d.backend.state) { d.backend.state.packet(22)!!.status = 4 }
        // Advancing the main looper by five minutes lets the countdown end and its fetch run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5))
        assertTrue(d.until { packets().keys == setOf(21L, 23L, 24L, 25L) })

        // Moving the camera away first makes the re-centring observable.
        d.map().moveCamera(CameraUpdateFactory.newLatLng(LatLng(30.3, 120.2)))
        d.tap("cl_refresh_redpacket")
        assertEquals(LatLng(LAT, LON), d.map().cameraPosition.target)
    }

    @Test
    fun `on resume a newer version shows the update popup and unread messages show the badge`() {
        // The version is published before launch, so the resume check already sees a newer one.
        val d = home { backend.publishVersion("1.1", isForce = false) }
        assertTrue(d.until { popups().any { it is UpdateAppPopup } })
        // User 1's seed messages include unread ones, so the badge must be visible.
        assertEquals(View.VISIBLE, d.view("btn_have_message").visibility)
    }

    @Test
    fun `the home screen's buttons open their screens, a disabled user can't send, and two backs exit`() {
        val d = home()
        for ((button, screen) in listOf("btn_person" to PersonActivity::class, "btn_withdrawal" to MoneyWithdrawalActivity::class,
            "img_redpacket_record" to MyRedPacketActivity::class, "img_send_redpacket" to SendRedPacketActivity::class)) {
            d.tap(button)
            // The button id is the failure message, so a failing round names its button.
            assertTrue(button, d.until { screen.isInstance(current) })
            d.back()
            assertTrue(d.until { current is MainActivity })
        }
        d.tap("cl_expansion")
        assertTrue(d.popups().any { it is ShareInviteCodePopup })
        // Back closes the invite popup before the user is disabled.
        d.back()

        // The user is disabled on the backend, and `getUserInfo` is called directly so the app
        // fetches it again.
        synchronized(d.backend.state) { d.backend.state.user(1)!!.enabled = false }
        (d.current as MainActivity).viewModel.getUserInfo()
        assertTrue(d.until { !(current as MainActivity).userEnabled })
        d.toasts()
        d.tap("img_send_redpacket")
        // A disabled user stays on the home screen instead of opening the send screen.
        assertTrue(d.current is MainActivity)
        assertTrue(d.toasts().any { it.contains("用户已禁用") })

        d.back()
        // The first back only warns with a toast and leaves the screen open.
        assertTrue(d.current is MainActivity && d.toasts().any { it.contains("再按一次退出") })
        // two backs within 2 s: the app finishes its screens and leaves by System.exit, caught here
        try {
            // `back(2)` gives two backs in a row, and `exitCaught` turns the app's exit into
            // `Start.AppExit`.
            Start.exitCaught { d.back(2) }
            // This is reached only if the two backs did not exit.
            fail("the app didn't exit")
        } catch (exit: Start.AppExit) {
            // Every activity on the stack must be finishing when the exit happens.
            assertTrue(d.stack.all { it.activity.isFinishing })
        }
    }
}
