/*
 * Tests the view models through the app's repositories against the CatBackend from Device.shared.
 * JUnit makes a new instance per test, so the field's reset and the @Before sign-in give every
 * test a fresh backend, fresh preferences and a token saved in the userAuthInfo preferences. Each
 * test calls a view model method and reads what it posts through await. The helpers send and links
 * chain such calls to publish a red packet and read back its picture links.
 */
package com.velnetia.cat

import android.os.Looper
import android.widget.TextView
import androidx.lifecycle.LiveData
import backend.CatBackend
import com.blankj.utilcode.util.SPUtils
import com.velnetia.cat.model.api.CatBaseResponse
import com.velnetia.cat.model.bean.req.ApplyMoneyReq
import com.velnetia.cat.model.bean.req.LookEndReq
import com.velnetia.cat.model.bean.req.LookReq
import com.velnetia.cat.model.executeResponse
import com.velnetia.cat.model.onNetError
import com.velnetia.cat.model.repository.MainRepository.Companion.assembleRequestBody
import com.velnetia.cat.model.repository.PersonRepository
import com.velnetia.cat.viewmodel.main.MainViewModel
import com.velnetia.cat.viewmodel.person.PersonViewModel
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import start.Device
import retrofit2.HttpException
import java.net.SocketTimeoutException

/** The view models' rules, through the app's repositories against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    private val backend: CatBackend = Device.shared.apply { reset() }

    private var userId = 0L

    @Before
    fun signIn() {
        Device.freshPreferences()
        val auth = runBlocking { PersonRepository().userLogin() }.data
        SPUtils.getInstance("userAuthInfo").put("token", auth.token)
        userId = auth.id
    }

    private fun <T> await(live: LiveData<T>): T {
        // Polls for up to ten seconds: each pass idles the main looper so posted values and
        // callbacks run, then sleeps 10 ms for background work. A null value counts as nothing
        // posted yet.
        val end = System.currentTimeMillis() + 10_000
        while (live.value == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return live.value ?: throw AssertionError("no value posted")
    }

    private fun picture(name: String) =
        MultipartBody.Part.createFormData("files", name, byteArrayOf(1, 2, 3).toRequestBody("application/octet-stream".toMediaType()))

    private fun links(redPacketId: Long) = MainViewModel().run {
        getRedEnvelopes(redPacketId)
        // linkUrl holds a bracketed list as text: for ["u1","u2"] the brackets are dropped, the
        // text is split at commas and each item's quotes are trimmed, giving u1 and u2.
        await(respGetRedEnvelopesResp).advertisement.linkUrl.removeSurrounding("[", "]").split(",").map { it.trim('"') }
    }

    private fun send(vm: MainViewModel): Long {
        // Publishes a red packet with one picture and returns the orderId that sendRedPacket
        // posts, which the other tests use as the packet's id.
        vm.sendRedPacket(listOf(picture("a.png")), "新店开业", 2, 3000.0, "浙江省", "杭州市", "湖滨银泰", "上城区",
            30.27, 120.16, userId, 2.0, 4, "127.0.0.1", "alipay", 0, "上城区")
        return await(vm.respCashPublist).orderId.toLong()
    }

    @Test
    fun `a refusal reaches errorMsg, and a reply whose msg names HTTP runs neither block`() {
        val vm = PersonViewModel()
        vm.getCodeUserInfo("1")
        assertEquals("邀请码不存在", await(vm.errorMsg))
        assertNull(vm.respGetCodeUserInfo.value)

        // A response built here with code 200 and a msg starting with HTTP. executeResponse must
        // run neither block for it, so ran keeps its empty start.
        var ran = ""
        runBlocking { CatBaseResponse(200, "HTTP 502 Bad Gateway").executeResponse({ ran = "success" }, { ran = "error" }) }
        assertEquals("", ran)
    }

    @Test
    fun `sendRedPacket uploads the pictures, publishes with their links and posts the orderId`() {
        val id = send(MainViewModel())
        val urls = links(id)
        assertEquals(1, urls.size)
        assertTrue(urls[0], urls[0].startsWith(backend.baseUrl))
    }

    @Test
    fun `editRedpacket keeps the old http links, adds the uploaded ones and drops local paths`() {
        val id = send(MainViewModel())
        // The new packet is marked paid and under review before the edit; true means the backend
        // found the id.
        assertTrue(backend.markPaid(id, underReview = true))
        val old = links(id).single()
        val vm = MainViewModel()
        // The picture list mixes the packet's existing http link with a local path. Only the http
        // one must survive, followed by the link of the uploaded part.
        vm.editRedpacket(listOf(old, "/storage/emulated/0/DCIM/b.png"), listOf(picture("b.png")), id, "新店开业，全场八折", 2, 3000.0,
            "浙江省", "杭州市", "湖滨银泰", "上城区", 30.27, 120.16, "127.0.0.1", 0, "上城区")
        assertEquals(200, await(vm.respEditRedpacket).code)
        val now = links(id)
        assertEquals(2, now.size)
        assertEquals(old, now[0])
        assertTrue(now[1], now[1] != old && now[1].startsWith(backend.baseUrl))
    }

    @Test
    fun `Look posts the reply's own code, on a grant and on a refusal`() {
        val vm = MainViewModel()
        vm.Look(assembleRequestBody(LookReq("Pangolin", 0)))
        val granted = await(vm.respLook)
        assertEquals(200, granted.code)
        vm.LookEnd(assembleRequestBody(LookEndReq(granted.id, false)))
        assertEquals(200, await(vm.respLookEnd).code)

        // Clearing the first reply makes await wait for the second instead of returning the grant
        // at once. The repeat Look must come back refused with code 400 and the backend's message.
        vm.respLook.value = null
        vm.Look(assembleRequestBody(LookReq("Pangolin", 0)))
        val refused = await(vm.respLook)
        assertEquals(400, refused.code)
        assertEquals("广告冷却中，请稍后再试", refused.msg)
    }

    @Test
    fun `a request that throws reaches mException`() {
        // A token the backend doesn't know makes getUserInfo's request throw an HttpException with
        // code 401, which the view model posts to mException.
        SPUtils.getInstance("userAuthInfo").put("token", "expired")
        val vm = MainViewModel()
        vm.getUserInfo()
        assertEquals(401, (await(vm.mException) as HttpException).code())
    }

    @Test
    fun `a timeout is told to the user and passed on`() {
        val e = SocketTimeoutException()
        var passed: Throwable? = null
        e.onNetError { passed = it }
        // The toast is shown through the main looper, so it is idled before the check. The
        // callback must get the very same exception object.
        shadowOf(Looper.getMainLooper()).idle()
        assertSame(e, passed)
        assertTrue(Device.all(ShadowToast.getLatestToast().view!!).any { it is TextView && it.text.endsWith("连接超时") })
    }

    @Test
    fun `a request sent while the token nears its end reaches the server once, and the token is renewed`() {
        backend.state.user(userId)!!.apply { balance = 100.0; zfbOpentId = "alipay-$userId" }
        SPUtils.getInstance("userAuthInfo").run {
            put("id", userId); put("refreshToken", backend.state.user(userId)!!.refreshToken)
            // The expiry is in epoch seconds, stored as text, and set 60 seconds ahead so the
            // token counts as nearing its end.
            put("tokenExpiredTime", (System.currentTimeMillis() / 1000 + 60).toString())
        }
        val vm = PersonViewModel()
        vm.applyMoney(assembleRequestBody(ApplyMoneyReq(userId, 20.0, "alipay")))
        assertEquals(200, await(vm.respApplyMoney).code)
        assertEquals(80.0, backend.state.user(userId)!!.balance, 1e-9)
        // The token now stored must map to this user on the backend, which shows a renewed token
        // was saved.
        assertEquals(userId, backend.userByToken(SPUtils.getInstance("userAuthInfo").getString("token"))!!.id)
    }
}
