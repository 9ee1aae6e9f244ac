/*
 * Drives the red-packet flow end to end: a WeChat login, the send form, publishing and paying,
 * each checked against the backend's recorded packets, ads and uploads. The top-level Device
 * extensions are shared helpers. loginAs ends on the home screen, pickPicture answers the system
 * picker with a project image, and toasted waits for a toast. Payment outcomes come from PayResp
 * replies sent through Device.wechat and from PayTask.answer, which is reset after each test.
 */
package com.velnetia.cat

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.EditText
import android.widget.TextView
import com.alipay.sdk.app.PayTask
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelpay.PayResp
import com.velnetia.cat.activity.main.MainActivity
import com.velnetia.cat.activity.main.SendRedPacketActivity
import com.velnetia.cat.activity.person.LoginActivity
import com.velnetia.cat.popup.ChoicePayTypePopup
import com.velnetia.cat.popup.PaySuccPopup
import com.velnetia.cat.popup.SendRedPacketExitPopup
import com.velnetia.cat.utils.UtilsBigDecimal
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import start.Device
import java.io.File

/** Launches the app at the seed's city centre and logs in with WeChat as [code]; ends on the home screen. */
internal fun Device.loginAs(code: String): Device {
    location(30.2741, 120.1551)
    launch().tap("btn_in_use")
    assertTrue(until { current is LoginActivity })
    tap("btn_wechat_login").wechat(SendAuth.Resp().apply { this.code = code }, "WXEntryActivity")
    assertTrue(until { current is MainActivity })
    return this
}

/** The user's answer to the system's picker: one of the project's pictures. */
internal fun Device.pickPicture(tile: Int = -1): Device =
    tap("fl_choice_img", tile).answer(Activity.RESULT_OK, Intent().setData(Uri.fromFile(File("src/main/res/mipmap/invite_bg.png"))))

internal fun Device.text(id: String) = (view(id) as TextView).text.toString()

/**
 * Waits up to three seconds for a toast ending with text, so any prefix the app puts before the
 * message is tolerated.
 */
internal fun Device.toasted(text: String) = until(3000) { toasts().any { it.endsWith(text) } }

/** Send a red packet and pay for it; publish an existing ad again (issue 10). */
@RunWith(RobolectricTestRunner::class)
class SendRedPacketTest {

    @After
    fun unpaid() {
        // PayTask.answer is process-wide, so a paid reply set by one test must not reach the next
        // one.
        PayTask.answer = null
    }

    /**
     * The filled form has one picture, content, 10 in total split into 5 packets, and the
     * agreement ticked, and loginAs has already set the location.
     */
    private fun filledForm() = Device().loginAs("seed-lin").tap("img_send_redpacket").pickPicture()
        .type("txt_redpacket_content", "新店开业，进店送奶茶").type("edtxt_allmoney", "10").type("edtxt_redpacket_num", "5")
        .tap("ck_argee_ad_agreement")

    /**
     * single() fails the test if no pay popup, or more than one, is shown.
     */
    private fun Device.payPopup() = popups().filterIsInstance<ChoicePayTypePopup>().single()

    @Test
    fun `a new packet is uploaded and published, and the pay popup carries its order`() {
        val d = filledForm().tap("btn_send_redpacket")
        val p = d.backend.state.packet(d.payPopup().redPacketId)!!
        val ad = d.backend.state.ad(p.advId)!!
        // Sender 1, status 0 as in the unpaid packets below, and amount 10.0 over 5 packets match
        // what the form typed.
        assertEquals(listOf(1L, 0, 10.0, 5), listOf(p.senderId, p.status, p.amount, p.number))
        assertEquals("新店开业，进店送奶茶", ad.content)
        assertEquals(1, ad.linkUrl.size)
        // The ad's only picture link ends in the name of a file the backend received, so the
        // picture was uploaded before the ad was published.
        assertTrue(d.backend.state.uploads.containsKey(ad.linkUrl[0].substringAfterLast('/')))
    }

    @Test
    fun `WeChat's cancelled reply and Alipay's stand-in answer leave the packet waiting for payment`() {
        val d = filledForm().tap("btn_send_redpacket")
        val id = d.payPopup().redPacketId
        // errCode -2 is WeChat's user-cancelled code.
        d.tap("btn_confirm_pay").wechat(PayResp().apply { errCode = -2 }, "WXPayEntryActivity")
        assertTrue(d.toasted("您取消了支付"))
        d.tap("ck_alipay_pay").tap("btn_confirm_pay")
        assertTrue(d.toasted("支付失败"))
        // After both failures, status and payStatus both stay 0.
        assertEquals(listOf(0, 0), d.backend.state.packet(id)!!.run { listOf(status, payStatus) })
        assertTrue(d.current is SendRedPacketActivity && d.popups().any { it is ChoicePayTypePopup })
    }

    @Test
    fun `a payment marked paid is polled to PaySuccPopup and the packet is claimable for another user`() {
        PayTask.answer = { mapOf("resultStatus" to "9000", "result" to "", "memo" to "") }
        val d = filledForm().tap("btn_send_redpacket")
        val id = d.payPopup().redPacketId
        // A paid Alipay answer alone must not show success, because after 2.5 s the packet is
        // still unpaid on the server.
        d.tap("ck_alipay_pay").tap("btn_confirm_pay").settle(2500)
        assertTrue(d.popups().none { it is PaySuccPopup })
        // The success popup may show only once the backend marks the order paid.
        d.backend.markPaid(id)
        assertTrue(d.until { popups().any { it is PaySuccPopup } })
        assertTrue(d.until { current is MainActivity })
        d.tap("img_redpacket_record").tap("txt_tab_sent")
        assertTrue(d.texts().contains("领取中 0人已领取"))
        // A second user's token asks the home page at the same spot whether the packet is on
        // offer.
        val home = OkHttpClient().newCall(Request.Builder().url(d.backend.baseUrl + "api/RedEnvelopes/HomePage").header("Authorization", "token-u2")
            .post("""{"city":"杭州市","lat":30.2741,"lon":120.1551}""".toRequestBody("application/json".toMediaType())).build()).execute()
        // The trailing comma anchors the match, so packet 3 is not found inside id 31.
        assertTrue(home.body!!.string().contains("\"id\":$id,"))
    }

    @Test
    fun `publishing an existing ad again locks its content and goes through AdvertisingExistPublish`() {
        val d = Device().loginAs("seed-lin").tap("img_redpacket_record").tap("txt_tab_sent").tap("ll_my_redpacket", 0)
        d.tap("btn_again_send_redpacket")
        // Reused content is locked: the editor is disabled and shows the old ad's text.
        assertFalse((d.view("txt_redpacket_content") as EditText).isEnabled)
        assertEquals("周末湖滨市集，欢迎来逛", d.text("txt_redpacket_content"))
        val ads = d.backend.state.ads.size
        d.tap("btn_send_redpacket")
        val p = d.backend.state.packet(d.payPopup().redPacketId)!!
        assertEquals(listOf(12L, 0, 5.0, 5), listOf(p.advId, p.status, p.amount, p.number))
        // No new ad is created, and the packet points at ad 12 with 5.0 over 5 packets.
        assertEquals(ads, d.backend.state.ads.size)
    }

    @Test
    fun `a deleted picture brings the add cell back on screen, and a refused send keeps it`() {
        // Three pictures fill the grid, so the adapter drops the add cell.
        val d = Device().loginAs("seed-lin").tap("img_send_redpacket").pickPicture().pickPicture().pickPicture()
        val adapter = (d.current as SendRedPacketActivity).choiceImgAdapter
        assertFalse(adapter.data.contains("addimg"))
        d.tap("img_delete", 0)
        // After one delete, two pictures plus the restored add cell make 3 children.
        assertEquals(3, (d.view("rc_ad_img") as androidx.recyclerview.widget.RecyclerView).childCount)
        assertTrue(d.tap("btn_send_redpacket").toasted("请勾选《广告发布协议》"))
        // The refused send leaves the list as it was: 3 entries with the add cell last, which
        // means 2 pictures.
        assertEquals(listOf(2, "addimg"), listOf(adapter.data.size - 1, adapter.data.last()))
    }

    @Test
    fun `each form check refuses with its own message and sends nothing, and leaving asks first`() {
        val d = Device().loginAs("seed-lin")
        // Location is denied before the form opens, so the position check fails after all the
        // others pass.
        shadowOf(d.app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        d.tap("img_send_redpacket")
        val packets = d.backend.state.packets.size
        fun refuses(message: String) = assertTrue(message, d.tap("btn_send_redpacket").toasted(message))
        refuses("请选择红包图片！")
        d.pickPicture()
        refuses("请勾选《广告发布协议》")
        d.tap("ck_argee_ad_agreement")
        refuses("请输入红包内容！")
        d.type("txt_redpacket_content", "开业酬宾").type("edtxt_allmoney", "0")
        refuses("红包金额需要大于0")
        d.type("edtxt_allmoney", "1").type("edtxt_redpacket_num", "0")
        refuses("红包个数需要大于0")
        d.type("edtxt_redpacket_num", "20")
        // 1 yuan over 20 packets averages 0.05 each, and the hint names 10 as the most packets
        // 1.00 allows.
        refuses("您发的红包平均金额过低")
        assertEquals("1.00元最多发10个红包", d.text("txt_error_hint"))
        d.type("edtxt_redpacket_num", "1").type("edtxt_allmoney", "500")
        // 500 in a single packet is over the cap of 200.0 that the hint names.
        refuses("您发的红包平均金额过高")
        assertEquals("单个红包不超过200.0元", d.text("txt_error_hint"))
        d.type("edtxt_allmoney", "5")
        refuses("请选择您当前的位置")
        assertEquals(packets, d.backend.state.packets.size)
        d.tap("img_back")
        assertTrue(d.popups().any { it is SendRedPacketExitPopup })
        d.tap("btn_exit")
        assertTrue(d.until { current is MainActivity })
    }

    @Test
    fun `the amount sums keep two-place values exact`() {
        assertEquals(1.15, UtilsBigDecimal.add(1.15, 0.0), 0.0)
        assertEquals(0.58, UtilsBigDecimal.sub(0.58, 0.0), 0.0)
        // In plain double arithmetic 0.29 * 100.0 gives 28.999999999999996, so the zero delta
        // demands the helper's exact 29.0.
        assertEquals(29.0, UtilsBigDecimal.mul(0.29, 100.0, 0), 0.0)
    }
}
