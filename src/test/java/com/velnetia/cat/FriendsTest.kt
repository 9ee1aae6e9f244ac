/*
 * Drives the invitation and friend screens through Device, whose tap and type return the device so
 * steps chain and whose until polls a condition. Assertions check both what the screens show and
 * the backend's state, such as the balance after a claim or the inviter bound after a confirm.
 * decode reads the invite card's QR bitmap back with ZXing. loadMoreAfterAFailure runs a list's
 * load-more through one failing request and then one that succeeds.
 */
package com.velnetia.cat

import android.content.ClipboardManager
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.provider.MediaStore
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import backend.FriendIncome
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.velnetia.cat.activity.main.MainActivity
import com.velnetia.cat.activity.person.FriendIncomeActivity
import com.velnetia.cat.activity.person.InputInvitationCodeActivity
import com.velnetia.cat.activity.person.MyInviteCodeActivity
import com.velnetia.cat.activity.person.ShareInviteCodePopup
import com.velnetia.cat.adapter.person.MyInviteFriendAdapter
import com.velnetia.cat.adapter.person.MyMoneyAdapter
import com.velnetia.cat.popup.IncomeTransferBalancePopup
import com.velnetia.cat.popup.IncomeTransferBalanceSuccPopup
import com.velnetia.cat.popup.InvitationConfirmPopup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowContentResolver
import start.Device

/** Friends and invitation (issue 14) and the invite card (issue 9). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FriendsTest {

    /**
     * Goes from home through the person tab to the invitation page for the given user and asserts
     * that it landed there. In these tests user 1 has a code, friends and income, user 5 has no
     * income to claim and user 7 has no inviter.
     */
    private fun invitationPage(id: Long) = home(id).tap("btn_person").tap("cl_my_invitation_code").also { assertTrue(it.current is MyInviteCodeActivity) }

    @Test
    fun `my invitation page shows my code, friends and income, and copies the code`() {
        val d = invitationPage(1)
        // Texts are matched whole, so "3.70" and "3.70 元" are separate views and "1人）" carries its
        // closing bracket.
        assertTrue(d.texts().containsAll(listOf("100001", "2", "1人）", "3.70", "3.70 元", "暂无邀请人")))
        assertTrue(d.view("btn_add_invite_people").isShown && d.view("btn_get_income").isEnabled)
        d.tap("cl_my_invite_code")
        assertEquals("100001", d.app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
        // A user with no friend income gets a disabled claim button.
        assertFalse(invitationPage(5).view("btn_get_income").isEnabled)
    }

    @Test
    fun `claiming moves one unit of friend income to the balance`() {
        val d = invitationPage(1).tap("btn_get_income")
        assertTrue(d.popups().any { it is IncomeTransferBalancePopup })
        // One claim moves 1.00. The success popup shows +1.00元, user 1's balance becomes 13.5, and
        // the page's income drops from 3.70 to 2.70 once it reloads.
        d.tap("btn_open_redpacket")
        assertTrue(d.until { popups().any { it is IncomeTransferBalanceSuccPopup } } && "+1.00元" in d.texts())
        assertEquals(13.5, d.backend.state.user(1)!!.balance, 1e-9)
        assertTrue(d.until { "2.70" in texts() })
    }

    @Test
    fun `my friends pages list activated and not activated friends`() {
        val d = invitationPage(1).tap("cl_friend_num_hint")
        // Reads the adapters' data directly, so names come in the adapter's order whether or not
        // the rows are on screen.
        fun names(list: String) = ((d.view(list) as RecyclerView).adapter as MyInviteFriendAdapter).data.map { it.name }
        assertEquals(listOf("陈默"), names("rc_my_activate_friend"))
        assertEquals(listOf("王晓"), names("rc_my_inactivate_friend"))
    }

    @Test
    fun `friend income lists what each friend contributed`() {
        val d = invitationPage(1).tap("cl_all_income")
        assertTrue(d.current is FriendIncomeActivity && "¥3.70" in d.texts())
        val rows = ((d.view("rc_income_details") as RecyclerView).adapter as MyMoneyAdapter).data
        // Rows in list order; 1.3 and 2.4 add up to the ¥3.70 total the page shows.
        assertEquals(listOf(1.3, 2.4), rows.map { it.amount })
    }

    @Test
    fun `an unknown code is refused, a known one binds that inviter`() {
        val d = invitationPage(7).tap("btn_add_invite_people")
        assertTrue(d.current is InputInvitationCodeActivity)
        d.type("edtxt_input_invitation_code", "999999").tap("btn_submit_invitation_code")
        assertTrue(d.toasts().any { it.contains("邀请码不存在") })
        // Code 100001 belongs to user 1, whose name the confirm popup shows. Confirming sets
        // inviterId 1 on user 7 and returns to the invitation page.
        d.type("edtxt_input_invitation_code", "100001").tap("btn_submit_invitation_code")
        assertTrue(d.popups().any { it is InvitationConfirmPopup } && "林小雨" in d.texts())
        d.tap("btn_confirm")
        assertEquals(1L, d.backend.state.user(7)!!.inviterId)
        assertTrue(d.until { current is MyInviteCodeActivity && "林小雨" in texts() })
    }

    @Test
    fun `the home screen's invite card shows my code and a QR code of the invitation URL, and saves to the album`() {
        val d = home(1)
        // the card takes the code the home screen holds, which its user info reply fills in
        assertTrue(d.until { (current as MainActivity).invitationCode == "100001" })
        d.tap("cl_expansion")
        assertTrue(d.popups().any { it is ShareInviteCodePopup })
        assertTrue(d.until { texts().containsAll(listOf("100001", "Hi,我是林小雨")) })
        val qr = ((d.view("img_share_invite_code") as ImageView).drawable as BitmapDrawable).bitmap
        // The QR code must hold the backend's base URL followed by invite.html?code= and the
        // user's code.
        assertEquals(d.backend.state.baseUrl + "invite.html?code=100001", decode(qr))
        assertTrue(d.tap("cl_save_to_sd").toasted("保存成功！"))
    }

    @Test
    fun `a card the media store can't take is reported on a long press, not shared`() {
        val d = home(1).tap("cl_expansion")
        // a store that takes the row but not its file, as one without the storage right
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, object : ContentProvider() {
            override fun onCreate() = true
            override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor? = null
            override fun getType(uri: Uri): String? = null
            // insert hands back a uri, but openFile isn't overridden, so opening the row's file
            // for writing fails.
            override fun insert(uri: Uri, values: ContentValues?): Uri = uri
            override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
            override fun update(uri: Uri, values: ContentValues?, s: String?, a: Array<String>?) = 0
        })
        d.view("cl_share_invite_code").performLongClick()
        // The long press must toast the failure, and d.outside must stay empty, so nothing was
        // shared.
        assertTrue(d.toasted("保存失败！") && d.outside.isEmpty())
    }

    @Test
    fun `the code bound is the one looked up, whatever the field holds when the reply comes`() {
        val d = invitationPage(7).tap("btn_add_invite_people").type("edtxt_input_invitation_code", "100001")
        // The click starts the lookup, and the field is changed to another code before the reply
        // arrives. The popup and the bound inviter must still be for 100001, user 1.
        d.view("btn_submit_invitation_code").performClick()
        (d.view("edtxt_input_invitation_code") as EditText).setText("100002")
        assertTrue(d.until { popups().any { it is InvitationConfirmPopup } } && "林小雨" in d.texts())
        d.tap("btn_confirm")
        // Waits for the bind to reach the backend before checking which inviter it set.
        assertTrue(d.until { backend.state.user(7)!!.inviterId != 0L })
        assertEquals(1L, d.backend.state.user(7)!!.inviterId)
    }

    @Test
    fun `a failed load-more of friend income is asked for again, not skipped`() {
        // Adds 40 friend-income rows before the screen opens, so the first page holds 20 and only
        // a second, successful load brings 40.
        val d = home(1) { backend.state.run { repeat(40) { friendIncomes += FriendIncome(nextId(), 1, 2, 0.1, 1) } } }
        d.tap("btn_person").tap("cl_my_invitation_code").tap("cl_all_income")
        val rows = { ((d.view("rc_income_details") as RecyclerView).adapter as MyMoneyAdapter).data }
        assertEquals(20, rows().size)
        d.loadMoreAfterAFailure("income_refreshLayout", "UserAssets/GetFriendsDetail")
        assertTrue(d.until { rows().size == 40 })
    }

    private fun decode(bitmap: Bitmap): String {
        // Copies the bitmap's ARGB pixels row by row for ZXing's luminance source.
        val pixels = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
        // The card's bitmap is the bare code, unturned; without this hint ZXing's finder misses a few
        // hundred of the 64,512 ports the server can be given (1346, 2346, ...).
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels))), mapOf(DecodeHintType.PURE_BARCODE to true)).text
    }
}

/** A load-more on the list under [refresh] that fails at [endpoint] and ends, then one that doesn't fail. */
fun Device.loadMoreAfterAFailure(refresh: String, endpoint: String) {
    val layout = view(refresh) as SmartRefreshLayout
    // Endpoints in backend.failing fail while listed. The first autoLoadMore must start and the
    // layout must settle back to None, so the failed load has ended.
    backend.failing += endpoint
    assertTrue(layout.autoLoadMore() && until { layout.state == RefreshState.None })
    backend.failing -= endpoint
    // With the endpoint working again, a second load-more must start. The caller then checks that
    // the missed page arrives rather than being skipped.
    assertTrue(layout.autoLoadMore())
}
