package com.velnetia.cat

import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.velnetia.cat.activity.main.MainActivity
import com.velnetia.cat.popup.GetNumPopupHint
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.Device

/** Issue 9: earning grabs with a video, and the leaderboards. */
@RunWith(RobolectricTestRunner::class)
class EarnAndRankTest {

    @Test
    fun `a watched video earns three grabs through LookEnd`() {
        val d = home { synchronized(backend.state) { backend.state.user(1)!!.dayAvailable = 2 } }
        assertEquals("2", d.text("txt_remaining_num"))
        d.tap("cl_redpacket")
        assertTrue(d.popups().any { it is GetNumPopupHint })
        assertTrue(d.texts().contains("今日还可观看视频10次"))
        d.tap("btn_get_num")
        // the video's end reaches the server through LookEnd; the screen's own count is left out:
        // GetNumPopupSucc closes itself after 10 s, and the frames of a running animation can pass
        // those in one step, while the home screen's count on its return can come before LookEnd
        assertTrue(d.until(15_000) { synchronized(backend.state) { backend.state.user(1)!!.lookLeft == 9 } })
        assertEquals(5, d.backend.state.user(1)!!.dayAvailable)
    }

    /** Opens the earn popup and taps its button; true if [refusal] was toasted and the popup stays. */
    private fun Device.earnRefused(refusal: String): Boolean {
        tap("cl_redpacket")
        assertTrue(until { popups().any { it is GetNumPopupHint } })
        tap("btn_get_num")
        return toasts().any { it.contains(refusal) } && popups().any { it is GetNumPopupHint }
    }

    @Test
    fun `the earn popup refuses with full grabs, with no videos left and during the cooldown`() {
        val d = home()
        val activity = d.current as MainActivity
        assertTrue(d.earnRefused("次数已满，快去领取红包吧。"))
        d.tap("img_back")

        synchronized(d.backend.state) { d.backend.state.user(1)!!.apply { dayAvailable = 1; lookLeft = 0 } }
        activity.viewModel.getCoolingTime()
        assertTrue(d.until { text("txt_remaining_num") == "1" })
        assertTrue(d.earnRefused("观看视频次数用完了，明天再来吧。"))
        d.tap("img_back")

        synchronized(d.backend.state) { d.backend.state.user(1)!!.apply { lookLeft = 3; lookAdvAt = System.currentTimeMillis() / 1000 + 100 } }
        activity.viewModel.getCoolingTime()
        assertTrue(d.until { activity.lookAdvertisingTime > System.currentTimeMillis() })
        assertTrue(d.earnRefused("不能频繁观看视频，请等待1分"))
    }

    @Test
    fun `the leaderboards show the users in the server's order, the top three on the podium and my rank, and a pull refreshes them`() {
        val d = home()
        d.tap("img_leaderboard")
        assertTrue(d.until { dialog != null && views("txt_ranking").count { (it as TextView).text.isNotEmpty() } == 2 })
        val pager = Device.all(d.dialog!!.window!!.decorView).filterIsInstance<ViewPager>().single()
        val (redPacket, revenue) = (0..1).map { page ->
            listOf("txt_user_name_first", "txt_user_name_second", "txt_user_name_third", "txt_user_name", "txt_ranking").map { name ->
                val id = d.app.resources.getIdentifier(name, "id", d.app.packageName)
                (Device.all(pager.getChildAt(page)).last { it.id == id } as TextView).text.toString()
            }
        }
        // received: 林小雨 35.2, 陈默 20.4, 周婷 15.6, 赵一鸣 8.8; friend income passed up: 林小雨 3.7, 赵一鸣 1.1, 陈默 0.9, 周婷 0.4
        assertEquals(listOf("林小雨", "陈默", "周婷", "林小雨", "1"), redPacket)
        assertEquals(listOf("林小雨", "赵一鸣", "陈默", "林小雨", "1"), revenue)
        assertTrue(d.texts().containsAll(listOf("4", "赵一鸣", "8.80元", "周婷", "0.40元")))

        synchronized(d.backend.state) { d.backend.state.user(4)!!.receiveAmount = 50.0 }
        Device.all(pager.getChildAt(0)).filterIsInstance<SmartRefreshLayout>().single().autoRefresh()
        assertTrue(d.until { (Device.all(pager.getChildAt(0)).first { it.id == R.id.txt_user_name_first } as TextView).text == "赵一鸣" })
    }
}
