// Stand-in for the app's backend server, which can't be had here: a small working replacement on
// the JDK's HttpServer, bound to 127.0.0.1, started in-process by the tests and by the start.
// Serves CatService's endpoints under /api/ (Api.kt), the uploaded files under /files/, the APK of
// the current version under /download/ and the pages the app opens in a WebView.
package backend

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * One running server with its own state, seeded fresh at [start]. The members below [stop] are
 * hooks for tests only: the app never reaches them.
 */
class CatBackend private constructor(private val server: HttpServer, private val pool: ExecutorService) {
    val port: Int = server.address.port
    /** "http://127.0.0.1:<port>/", to set as Config.BASE_URL. */
    val baseUrl = "http://127.0.0.1:$port/"
    var state = State(baseUrl).apply { seed() }
        private set
    private var api = Api(state)
    private val gson = GsonBuilder().disableHtmlEscaping().create()

    companion object {
        /** Starts a server on [port] (0 = any free port). */
        fun start(port: Int = 0): CatBackend {
            val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
            val pool = Executors.newFixedThreadPool(4) { r -> Thread(r, "cat-backend").apply { isDaemon = true } }
            val b = CatBackend(server, pool)
            server.executor = pool
            server.createContext("/") { ex -> b.handle(ex) }
            server.start()
            println("[backend] listening on ${b.baseUrl}")
            return b
        }

        private val PAGES = mapOf(
            "/userAccess.html" to ("用户协议" to "欢迎使用本应用。使用本应用即表示您同意遵守本协议及相关规则。"),
            "/privacyPolicy.html" to ("隐私政策" to "我们仅在提供服务所必需的范围内收集和使用您的位置信息与账号信息。"),
            "/helpCenter.html" to ("帮助中心" to "打开地图即可查看附近的红包；抢红包次数用完后可观看视频获得更多次数。"),
            "/advertisingAgreement.html" to ("广告发布协议" to "发布红包广告前请确认内容真实合法，审核通过后红包将在指定范围内展示。"),
            "/feedBack_form.html" to ("意见反馈" to "感谢您的反馈，请描述您遇到的问题。"),
            "/invite.html" to ("邀请好友" to "下载应用后，在“填写邀请码”中输入好友的邀请码即可成为好友。"), // GetCodeUrl's QR target
        )
    }

    fun stop() { server.stop(0); pool.shutdownNow() }

    // ---------------- hooks for tests ----------------

    /** Starts over from the seed: the app's services keep this server's address for the whole process. */
    fun reset() { state = State(baseUrl).apply { seed() }; api = Api(state); failing.clear() }

    /** Marks the pending payment of a red packet paid: the packet becomes claimable (status 3), or under review (2). */
    fun markPaid(redPacketId: Long, underReview: Boolean = false): Boolean = synchronized(state) {
        val p = state.packet(redPacketId)?.takeIf { it.status == 0 } ?: return false
        (state.payments.lastOrNull { it.packetId == p.id } ?: Payment(state.nextId(), p.id, p.paymentChannel).also { state.payments += it }).status = 1
        p.payStatus = 1; p.status = if (underReview) 2 else 3
        p.expiredTime = now() + state.config.packetHours * 3600L
        true
    }

    /** Marks the pending payment of a red packet failed (GetRedPay then reports 2). */
    fun markPayFailed(redPacketId: Long): Boolean = synchronized(state) {
        val pay = state.payments.lastOrNull { it.packetId == redPacketId && it.status == 0 } ?: return false
        pay.status = 2; true
    }

    /** GetAppUpdateNumber's appIsDisplay (default true). */
    var appIsDisplay: Boolean
        get() = state.appIsDisplay
        set(v) = synchronized(state) { state.appIsDisplay = v }

    /** Publishes a new version (the default one equals the app's, "1.0"); its APK is rebuilt with a new MD5. */
    fun publishVersion(appVersion: String, isForce: Boolean, content: String = "修复已知问题，提升稳定性") = synchronized(state) {
        state.version.apply { id++; this.appVersion = appVersion; this.isForce = isForce; this.content = content; addTime = now() }
        state.buildApk()
    }

    /** The user's token stops working: the next request with it gets HTTP 401 (its refresh token still works). */
    fun expireToken(userId: Long) = synchronized(state) { state.user(userId)!!.tokenExp = 0 }

    /** The user's next request is refused (401) with a header that says "blacklist" (logged in elsewhere). */
    fun blacklist(userId: Long) = synchronized(state) { state.user(userId)!!.blacklisted = true }

    /** The last SMS code GetSms made (also printed to stdout), or null. */
    fun lastSmsCode(): String? = synchronized(state) { state.sms.lastOrNull()?.code }

    /** The user signed in with [token], or null. */
    fun userByToken(token: String): User? = synchronized(state) { state.userByToken(token) }

    /** Endpoints (CatService names, e.g. "GetMessageList") that answer HTTP 500, as a server that is down, until removed. */
    val failing: MutableSet<String> = java.util.Collections.synchronizedSet(mutableSetOf())

    // ---------------- HTTP ----------------

    private fun handle(ex: HttpExchange) {
        try {
            val path = ex.requestURI.path
            when {
                path.startsWith("/api/") -> api(ex, path.removePrefix("/api/"))
                path.startsWith("/files/") -> synchronized(state) { state.uploads[path.removePrefix("/files/")] }
                    ?.let { send(ex, 200, it.type, it.bytes) } ?: send(ex, 404, "text/plain", "not found".toByteArray())
                path == "/download/" + state.apkName -> {
                    val bytes = synchronized(state) { state.apkBytes }
                    ex.responseHeaders.add("Content-Disposition", "attachment; filename=\"${state.apkName}\"")
                    send(ex, 200, "application/vnd.android.package-archive", bytes)
                }
                PAGES.containsKey(path) -> PAGES[path]!!.let { (title, text) ->
                    send(ex, 200, "text/html; charset=utf-8",
                        "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>$title</title></head><body><h1>$title</h1><p>$text</p></body></html>".toByteArray())
                }
                else -> send(ex, 404, "text/plain", "not found".toByteArray())
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        } finally {
            ex.close()
        }
    }

    private fun api(ex: HttpExchange, name: String) {
        val route = api.routes[name] ?: return json(ex, 404, envelope(404, "接口不存在", null))
        if (name in failing) return send(ex, 500, "text/plain", "down".toByteArray())
        val raw = ex.requestBody.readBytes()
        val contentType = ex.requestHeaders.getFirst("Content-Type") ?: ""
        val body = if (!contentType.startsWith("multipart/") && raw.isNotEmpty())
            runCatching { gson.fromJson(String(raw, Charsets.UTF_8), JsonObject::class.java) }.getOrNull() ?: JsonObject() else JsonObject()
        val query = (ex.requestURI.rawQuery ?: "").split('&').filter { it.isNotEmpty() }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }
        val reply = synchronized(state) {
            val user = if (route.auth) {
                val token = (ex.requestHeaders.getFirst("Authorization") ?: "").trim().let {
                    if (it.startsWith("bearer ", ignoreCase = true)) it.substring(7).trim() else it }
                state.userByToken(token) ?: return json(ex, 401, envelope(401, "登录已失效，请重新登录", null))
            } else null
            state.roll(user)
            if (user?.blacklisted == true) { // logged in on another phone: this session is refused
                user.blacklisted = false
                ex.responseHeaders.add("X-Login-State", "blacklist")
                return json(ex, 401, envelope(401, "账号已在其他设备登录", null))
            }
            try {
                when (val out = route.fn(Req(user, body, query, raw, contentType))) {
                    is Ok -> envelope(200, out.msg, out.data)
                    else -> envelope(200, "成功", out)
                }
            } catch (r: Refuse) {
                envelope(r.code, r.msg, r.data)
            } catch (e: RuntimeException) {
                e.printStackTrace(); envelope(500, "服务器开小差了，请稍后再试", null)
            }
        }
        json(ex, 200, reply)
    }

    private fun envelope(code: Int, msg: String, data: Any?) = mapOf("code" to code, "msg" to msg, "data" to data)

    private fun json(ex: HttpExchange, status: Int, body: Any) {
        ex.responseHeaders.add("Cache-Control", "no-store")
        send(ex, status, "application/json; charset=utf-8", gson.toJson(body).toByteArray())
    }

    private fun send(ex: HttpExchange, status: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.write(bytes)
    }
}
