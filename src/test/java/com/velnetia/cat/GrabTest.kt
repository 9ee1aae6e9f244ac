/*
 * Robolectric tests that start from `home()` and grab red packets from the map. Each test taps a
 * packet marker, opens it, and waits for the result popup. It then checks the screen that opened,
 * the receive the backend recorded, the user's balance, and whether the marker stayed. The helpers
 * lock on `backend.state` while they read it. `received` takes the newest receive for a packet, so
 * it only means something after `grab` has finished.
 */
package com.velnetia.cat

import android.widget.FrameLayout
import com.velnetia.cat.activity.main.CashRedPacketInfoActivity
import com.velnetia.cat.activity.main.InternetRedPacketInfoActivity
import com.velnetia.cat.activity.main.MainActivity
import com.velnetia.cat.popup.GetDoubleRedpacketResultPopup
import com.velnetia.cat.popup.GetRedpacketFailPopup
import com.velnetia.cat.popup.GetRedpacketResultPopup
import com.velnetia.cat.popup.OutRangeHintPopup
import com.velnetia.cat.popup.RedPacketNumNotEnoughPopup
import com.velnetia.cat.popup.RedpacketPopup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.Device

/** Issue 8: grabbing a red packet from the map. */
@RunWith(RobolectricTestRunner::class)
class GrabTest {

    /** Taps packet [id]'s marker and opens it; true once its screen shows the result popup. */
    private fun Device.grab(id: Long): Boolean {
        // `packets()` maps a packet id to its marker, so the `!!` fails the test at once if that
        // id is not on the map.
        map().performMarkerClick(packets()[id]!!)
        settle()
        // `settle()` lets the marker click's work finish, so the opening popup must be up before
        // its button is tapped.
        assertTrue(popups().any { it is RedpacketPopup })
        tap("btn_open_redpacket")
        // Opening starts a countdown on the packet screen, so the wait allows up to 25 000 ms.
        // False means the result popup never appeared.
        return until(25_000) { popups().any { it is GetDoubleRedpacketResultPopup } }
    }

    /**
     * Uses `last`, not `first`, so the newest receive for that packet is read. It throws
     * `NoSuchElementException` when the packet has no receive at all.
     */
    private fun Device.received(id: Long) = synchronized(backend.state) { backend.state.receives.last { it.packetId == id } }

    /**
     * User 1 is the one `home()` logs in by default.
     */
    private fun Device.balance() = synchronized(backend.state) { backend.state.user(1)!!.balance }

    @Test
    fun `a cash packet credits the amount Receive drew, and its marker goes`() {
        val d = home()
        val before = d.balance()
        assertTrue(d.grab(21))
        assertTrue(d.current is CashRedPacketInfoActivity)
        // The amount is read back from the backend because Receive draws it. The screen text is
        // then checked against that number.
        val amount = d.received(21).amount
        assertTrue(d.texts().contains("+$amount 元"))
        d.tap("txt_get_redpacket").tap("img_back")
        // The home balance is shown with two decimals. For example, 10.0 before plus an amount of
        // 1.23 expects "11.23". `until` retries because the panel refreshes only after the return.
        assertTrue(d.until { current is MainActivity && text("txt_overage") == "%.2f".format(before + amount) })
        assertEquals(before + amount, d.balance(), 0.001)
        assertFalse(21L in d.packets())
        assertEquals("4", d.text("txt_remaining_num"))
        // The pattern accepts any value from (09:00) to (09:59), parentheses included.
        assertTrue(Regex("\\(09:[0-5]\\d\\)").matches(d.text("txt_countdown")))
    }

    @Test
    fun `an ad packet shows the ad's banner, and its doubling video credits the amount twice`() {
        val d = home()
        val before = d.balance()
        assertTrue(d.grab(24))
        assertTrue(d.current is InternetRedPacketInfoActivity)
        // A single child in the container shows that the ad's banner was added exactly once.
        assertEquals(1, (d.view("banner_container") as FrameLayout).childCount)
        val amount = d.received(24).amount
        d.tap("btn_get_double_redpacket")
        assertTrue(d.until(15_000) { popups().any { it is GetRedpacketResultPopup } })
        // `amount * 2` is formatted the way Kotlin prints a Double. For example, an amount of 0.75
        // expects "+1.5 元".
        assertTrue(d.texts().containsAll(listOf("恭喜翻倍成功！", "+${amount * 2} 元")))
        d.tap("btn_get_redpacket")
        assertTrue(d.until { current is MainActivity && text("txt_overage") == "%.2f".format(before + 2 * amount) })
        assertEquals(before + 2 * amount, d.balance(), 0.001)
        assertFalse(24L in d.packets())
    }

    @Test
    fun `doubling a cash packet credits the amount twice`() {
        val d = home()
        val before = d.balance()
        assertTrue(d.grab(22))
        val amount = d.received(22).amount
        d.tap("btn_get_double_redpacket")
        // Doubling a cash packet keeps the user on its own screen while the result popup opens.
        assertTrue(d.until(15_000) { current is CashRedPacketInfoActivity && popups().any { it is GetRedpacketResultPopup } })
        assertTrue(d.texts().contains("恭喜翻倍成功！"))
        d.tap("btn_get_redpacket").tap("img_back")
        assertTrue(d.until { current is MainActivity && text("txt_overage") == "%.2f".format(before + 2 * amount) })
        // The `doubled` flag on the stored receive shows that the server recorded the doubling,
        // not just the screen.
        assertTrue(d.received(22).doubled)
    }

    @Test
    fun `leaving during the countdown asks to give up or wait, and giving up keeps the packet`() {
        val d = home()
        d.map().performMarkerClick(d.packets()[23]!!)
        // Going back while the countdown runs raises the give-up-or-wait popup instead of leaving.
        d.settle().tap("btn_open_redpacket").back()
        assertTrue(d.popups().any { it is GetRedpacketFailPopup })
        // Waiting lets the countdown run out, so the grab still ends in its result popup.
        d.tap("btn_wait")
        assertTrue(d.until(25_000) { popups().any { it is GetDoubleRedpacketResultPopup } })

        d.tap("txt_get_redpacket").tap("img_back")
        d.map().performMarkerClick(d.packets()[21]!!)
        // `img_back` is the second way out during the countdown, and giving up leaves without a
        // grab.
        d.settle().tap("btn_open_redpacket").tap("img_back").tap("btn_give_up")
        assertTrue(d.until { current is MainActivity })
        // The marker stays and no receive exists, so nothing reached Receive for packet 21.
        assertTrue(21L in d.packets())
        assertTrue(d.backend.state.receives.none { it.packetId == 21L })
    }

    @Test
    fun `outside my circle a marker asks to invite friends, and with no grabs left it offers to earn some`() {
        // The `before` block runs ahead of launch, so the home screen first loads with no grabs
        // left.
        val d = home { synchronized(backend.state) { backend.state.user(1)!!.dayAvailable = 0 } }
        val activity = d.current as MainActivity
        // This picks the first marker outside `circleMap`, which `HomeTest` shows is where the
        // decoys sit.
        d.map().performMarkerClick(d.map().mapScreenMarkers.first { !activity.circleMap.contains(it.position) })
        d.settle()
        assertTrue(d.popups().any { it is OutRangeHintPopup })
        d.tap("img_back")

        d.map().performMarkerClick(d.packets()[21]!!)
        // With no grabs left, even a packet inside the circle gets the not-enough popup.
        assertTrue(d.until { popups().any { it is RedPacketNumNotEnoughPopup } })
    }

    @Test
    fun `a refusal from Receive shows the server's message and the screen closes`() {
        val d = home()
        d.map().performMarkerClick(d.packets()[21]!!)
        d.settle().tap("btn_open_redpacket")
        // Status 4 is set after opening but before the countdown ends, so the later Receive call
        // is refused.
        synchronized(d.backend.state) { d.backend.state.packet(21)!!.status = 4 }
        assertTrue(d.until(25_000) { current is CashRedPacketInfoActivity && texts().contains("手慢了，红包已被领完") })
        // After showing the server's message, the packet screen closes by itself and returns to
        // the map.
        assertTrue(d.until { current is MainActivity })
        assertTrue(d.backend.state.receives.none { it.packetId == 21L })
    }
}
