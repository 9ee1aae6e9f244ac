/*
 * Robolectric tests of the user's own red packets: the received and sent lists, one packet's
 * detail, paying, cancelling, retracting and editing. The helpers change seed packets and receives
 * directly on `backend.state`. They run before `loginAs`, so the app's first load already sees
 * those changes. `packet` also sets `addTime` to now, so `detailFromSentList` opens that packet as
 * row 0 of the sent list. The detail is also opened by a push payload, and Alipay's `PayTask`
 * answer is scripted, then reset after each test.
 */
package com.velnetia.cat

import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import backend.Packet
import backend.Receive
import backend.now
import com.alipay.sdk.app.PayTask
import com.velnetia.cat.activity.main.MyRedPacketActivity
import com.velnetia.cat.activity.main.MyRedPacketDetailActivity
import com.velnetia.cat.activity.main.SendRedPacketActivity
import com.velnetia.cat.adapter.main.MyRedPacketAdapter
import com.velnetia.cat.popup.AllGetRedPacketUserPopup
import com.velnetia.cat.popup.BigImageViewerPopup
import com.velnetia.cat.popup.PaySuccPopup
import com.velnetia.cat.popup.RetractRedpacketPopup
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.Device

/** My red packets: the lists, one packet's detail, and paying, cancelling, retracting and editing it (issue 11). */
@RunWith(RobolectricTestRunner::class)
class MyRedPacketTest {

    @After
    fun unpaid() {
        // Clearing the scripted answer after each test keeps one test's payment result out of the
        // next.
        PayTask.answer = null
    }

    /** Puts seed packet [id] (lin's) into [status], published just now so that it heads the sent list. */
    private fun Device.packet(id: Long, status: Int) = apply {
        // Only status 0 is left unpaid (`payStatus` 0); every other status is marked paid.
        // `addTime` set to now makes this packet the newest sent one.
        backend.state.packet(id)!!.apply { this.status = status; payStatus = if (status == 0) 0 else 1; addTime = now() }
    }

    private fun Device.receive(userId: Long, packetId: Long, amount: Double) = apply {
        // Adds a receive of `amount` by `userId` for `packetId`, stamped now and not doubled.
        backend.state.receives += Receive(backend.state.nextId(), userId, packetId, amount, now(), false)
    }

    /**
     * Logs in with code "seed-lin" and opens row 0 of the sent tab, which is the packet `packet()`
     * just made newest.
     */
    private fun Device.detailFromSentList() = loginAs("seed-lin").tap("img_redpacket_record").tap("txt_tab_sent").tap("ll_my_redpacket", 0)

    /**
     * True when at least one view with that id exists on the current screen.
     */
    private fun Device.shown(id: String) = views(id).isNotEmpty()

    @Test
    fun `the lists show my received and sent packets with the visible page's totals`() {
        // One receive of 1.5 for user 1, so the received totals read "1.50" and "1".
        val d = Device().receive(1, 21, 1.5).loginAs("seed-lin").tap("img_redpacket_record")
        assertEquals(listOf("1.50", "1"), listOf(d.text("txt_redpacket_money"), d.text("txt_redpacket_num")))
        assertTrue(d.texts().containsAll(listOf("西湖茶社新茶上市，凭红包到店立减五元", "1.50元", "已领取")))
        d.tap("txt_tab_sent")
        // The sent tab's totals come from the seed's two sent packets, 8.00 in all.
        assertEquals(listOf("8.00", "2", "累计影响(人次)"), listOf("txt_redpacket_money", "txt_redpacket_num", "txt_redpacket_num_text").map { d.text(it) })
        d.tap("btn_send_redpacket")
        assertTrue(d.until { current is SendRedPacketActivity })
    }

    @Test
    fun `a first packet, left unpaid, goes into the empty sent list`() {
        // This fills in a picture, the text, an amount of 10 and a count of 5, ticks the ad
        // agreement, and submits. That leaves the pay popup open.
        val d = Device().loginAs("seed-chen").tap("img_redpacket_record").tap("txt_tab_sent").tap("btn_send_redpacket").pickPicture()
            .type("txt_redpacket_content", "新店开业，进店送奶茶").type("edtxt_allmoney", "10").type("edtxt_redpacket_num", "5")
            .tap("ck_argee_ad_agreement").tap("btn_send_redpacket")
        // the list's own reload fails, so the row shown is the one the pay popup's event put there
        d.backend.failing += "RedEnvelopes/HairRedEnvelopesList"
        d.tap("img_back")
        assertTrue(d.until { current is MyRedPacketActivity })
        // The new packet's text shows even though the list's reload failed.
        assertTrue(d.texts().contains("新店开业，进店送奶茶"))
    }

    @Test
    fun `a failed load-more of the sent list ends, and the next one brings that page`() {
        val d = Device()
        // Each added packet is 7200 s old, less one more second per index, so their times differ
        // and keep a fixed order.
        repeat(50) { d.backend.state.packets += Packet(d.backend.state.nextId(), 12, 1, 1.0, 1, addTime = now() - 7200 - it) }
        d.loginAs("seed-lin").tap("img_redpacket_record").tap("txt_tab_sent")
        val rows = { ((d.view("rc_sent_redpacket") as RecyclerView).adapter as MyRedPacketAdapter).data }
        // The first load shows exactly one page of 50 rows.
        assertEquals(50, rows().size)
        d.backend.failing += "RedEnvelopes/HairRedEnvelopesList"
        (d.view("srf_sent_redpacket") as SmartRefreshLayout).autoLoadMore(); d.settle(1500)
        // The failing endpoint is cleared before the second load-more.
        d.backend.failing.clear()
        (d.view("srf_sent_redpacket") as SmartRefreshLayout).autoLoadMore(); d.settle(1500)
        // 52 is the 50 added packets plus the 2 seed ones, so the page that failed was not
        // skipped.
        assertEquals(52, rows().size)
    }

    @Test
    fun `the detail's panels follow the status, and its pictures and receivers open large`() {
        val d = Device().packet(26, 0).loginAs("seed-lin")
        // A push with `readpack_type` "1" and `readpack_id` 26 opens that packet's detail.
        d.push("""{"readpack_type":"1","readpack_id":"26"}""")
        assertEquals(26L, (d.current as MyRedPacketDetailActivity).redPacketId)
        assertEquals("等待支付", d.text("txt_audit_result"))
        // The pay window just started, so the countdown reads 14 minutes and some seconds.
        assertTrue(d.text("txt_defray_countdown").startsWith("(倒计时 14:"))
        assertTrue(d.shown("btn_immediately_defray") && !d.shown("btn_retract_red_packet") && !d.shown("btn_again_send_redpacket"))
        // Back to the list, set status 7, and open the same detail again by push.
        d.back().packet(26, 7).push("""{"readpack_type":"1","readpack_id":"26"}""")
        assertEquals("已撤回", d.text("txt_audit_result"))
        assertTrue(!d.shown("btn_immediately_defray") && !d.shown("btn_again_send_redpacket"))
        // expired with 2 of its 3 taken: 1 returned
        d.back().packet(26, 5).backend.state.packet(26)!!.receivNumber = 2
        d.push("""{"readpack_type":"1","readpack_id":"26"}""")
        // Two of its three were taken, so 2 shows as taken and 1 as returned.
        assertEquals(listOf("2", "1"), listOf(d.text("txt_get_num"), d.text("txt_return_redpacket_num")))
        // a claiming packet published 15 minutes ago less 2 s: its page stays as it is once the pay window ends
        d.back().backend.state.packet(22)!!.addTime = now() - 898
        // 33 receives from users 2 to 7 in turn (`2 + i % 6`).
        for (i in 0 until 33) d.receive(2 + i % 6L, 22, 1.0)
        // Settling 3000 ms passes the end of the pay window, 2 s after opening, so the page can be
        // seen staying the same.
        d.push("""{"readpack_type":"1","readpack_id":"22"}""").settle(3000)
        assertEquals("领取中", d.text("txt_audit_result"))
        assertTrue(d.shown("btn_again_send_redpacket") && !d.shown("btn_immediately_defray"))
        // Only 32 receiver slots show for the 33 receives.
        assertEquals(32, d.views("fl_redpacket_user").size)
        d.tap("img_redpacket_ad", 0)
        assertTrue(d.popups().any { it is BigImageViewerPopup })
        // The last slot opens a popup listing all 33 receivers.
        d.back().tap("fl_redpacket_user", 31)
        assertEquals(33, d.popups().filterIsInstance<AllGetRedPacketUserPopup>().single().userInfoList.size)
    }

    @Test
    fun `paying now from the detail, once marked paid, is polled to PaySuccPopup`() {
        // "9000" is Alipay's success status, so the app treats the payment as done.
        PayTask.answer = { mapOf("resultStatus" to "9000", "result" to "", "memo" to "") }
        val d = Device().packet(26, 0).detailFromSentList()
        d.tap("btn_immediately_defray").tap("ck_alipay_pay").tap("btn_confirm_pay")
        // The backend is marked paid only after confirming, and the app polls until it sees that.
        d.backend.markPaid(26)
        assertTrue(d.until { popups().any { it is PaySuccPopup } })
        assertTrue(d.until { current is MyRedPacketActivity })
    }

    @Test
    fun `cancelling payment closes the detail and the sent list shows it cancelled`() {
        val d = Device().packet(26, 0).detailFromSentList().tap("btn_cancel_defray")
        // `toasted` checks for a toast containing the given text.
        assertTrue(d.toasted("红包取消支付成功"))
        assertTrue(d.until { current is MyRedPacketActivity })
        // Cancelling stores status 1 on the backend, and the sent list shows its cancelled label.
        assertEquals(1, d.backend.state.packet(26)!!.status)
        assertTrue(d.texts().contains("取消支付"))
    }

    @Test
    fun `retracting a packet under review, a refusal says so and a success closes the detail`() {
        val d = Device().packet(22, 2).detailFromSentList().tap("btn_retract_red_packet")
        assertTrue(d.popups().any { it is RetractRedpacketPopup })
        // Status 4 is set before confirming, so the retract request is refused.
        d.backend.state.packet(22)!!.status = 4
        d.tap("btn_confirm_retract")
        assertTrue(d.toasted("红包撤销失败"))
        // Restoring status 2 lets the second retract attempt succeed.
        d.backend.state.packet(22)!!.status = 2
        d.tap("btn_retract_red_packet").tap("btn_confirm_retract")
        assertTrue(d.toasted("红包撤销成功！红包金额将原路退还"))
        assertTrue(d.until { current is MyRedPacketActivity })
        // Status 7 is stored, the same status the detail showed as retracted above.
        assertEquals(7, d.backend.state.packet(22)!!.status)
    }

    @Test
    fun `editing keeps amount and count, uploads the new picture and keeps the old one`() {
        val d = Device().packet(22, 2).detailFromSentList().tap("btn_edit_red_packet")
        // The amount field is disabled while editing, and it keeps the packet's 5.00.
        assertFalse((d.view("edtxt_allmoney") as EditText).isEnabled)
        assertEquals("5.00", d.text("edtxt_allmoney"))
        // `toList` copies the links before the edit so they can be compared with the links after
        // it.
        val old = d.backend.state.ad(12)!!.linkUrl.toList()
        d.pickPicture().type("txt_redpacket_content", "市集改到周日").tap("btn_send_redpacket")
        assertTrue(d.toasted("红包编辑成功"))
        assertTrue(d.until { current is MyRedPacketActivity })
        val ad = d.backend.state.ad(12)!!
        assertEquals("市集改到周日", ad.content)
        assertEquals(old, ad.linkUrl.take(1))
        // The old picture stays first and the new upload is added, making two links.
        assertEquals(2, ad.linkUrl.size)
    }
}
