// Stand-in for the app's backend server, which can't be had here: the endpoints of CatService
// (model/api/CatService.kt), each reading and changing State. The field names are those of the
// app's response beans (model/bean/resp), every field sent.
package backend

import com.google.gson.JsonObject
import kotlin.random.Random

/** One request: the JSON body, the query, the raw body (multipart) and the signed-in user. */
class Req(val user: User?, val body: JsonObject, val query: Map<String, String>, val raw: ByteArray, val contentType: String) {
    val u: User get() = user!!
    private fun e(k: String) = body[k]?.takeIf { !it.isJsonNull }
    fun str(k: String) = e(k)?.asString ?: ""
    fun lng(k: String) = e(k)?.asLong ?: 0L
    fun int(k: String) = e(k)?.asInt ?: 0
    fun dbl(k: String) = e(k)?.asDouble ?: 0.0
    fun bool(k: String) = e(k)?.asBoolean ?: false
    fun list(k: String) = body[k]?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asString } ?: emptyList()
    fun q(k: String) = query[k] ?: ""
    fun qLong(k: String) = q(k).toLongOrNull() ?: throw Refuse("参数错误")
    fun <T> page(all: List<T>): List<T> {
        val size = int("pageSize").takeIf { it > 0 } ?: 20
        return all.drop((maxOf(int("pageNo"), 1) - 1) * size).take(size)
    }
}

/** A success reply with its own message. */
class Ok(val data: Any?, val msg: String)

class Route(val auth: Boolean, val fn: (Req) -> Any?)

class Api(private val s: State) {
    private fun open(fn: (Req) -> Any?) = Route(false, fn)
    private fun auth(fn: (Req) -> Any?) = Route(true, fn)
    private val c get() = s.config

    // ---- shapes of the response beans ----
    private fun tokenResp(u: User) = mapOf("wxOpenId" to u.wxOpenId, "id" to u.id, "name" to u.name, "picture" to u.picture,
        "token" to u.token, "tokenExpiredTime" to u.tokenExp.toString(), "refreshToken" to u.refreshToken)
    private fun userInfo(u: User) = mapOf("wxOpenId" to u.wxOpenId, "zfbOpentId" to u.zfbOpentId, "telphone" to u.telphone,
        "id" to u.id, "name" to u.name, "picture" to u.picture, "balance" to r2(u.balance), "invitationCode" to u.invitationCode,
        "isFirstWithdraw" to u.withdrawn, "showScope" to u.showScope, "enabled" to u.enabled)
    private fun redNumber(u: User) = mapOf("dayReceiveNumber" to u.dayReceive, "dayAvailableNumber" to u.dayAvailable)
    private fun links(a: Ad?) = s.gson.toJson(a?.linkUrl ?: emptyList<String>())
    /** ReceiveRedEnvelopesListResp.Red; addTime in milliseconds. */
    private fun red(p: Packet, amount: Double, addTime: Long, doubled: Boolean): Map<String, Any> {
        val a = s.ad(p.advId)
        return mapOf("id" to p.id, "amount" to amount, "addTime" to addTime * 1000, "content" to (a?.content ?: ""),
            "linkUrl" to links(a), "type" to p.type, "channle" to (a?.channle ?: ""), "receiveCount" to p.receivNumber,
            "status" to p.status, "payStatus" to p.payStatus, "advertisingId" to p.advId, "refundStatus" to p.refundStatus,
            "isDoubleReceiv" to doubled)
    }
    private fun detail(d: Detail) = mapOf("id" to d.id, "type" to d.type, "amount" to d.amount, "addTime" to d.addTime.toString(),
        "remark" to d.remark, "balance" to r2(d.balance), "withdrawalType" to (if (d.type == 3) 1 else 0),
        "isCheck" to false, "isPass" to false, "status" to (s.applies.firstOrNull { it.id == d.id }?.status ?: 0))
    private fun rankingReply(r: Req, value: (User) -> Double): Map<String, Any> {
        val ranked = s.users.filter { it.enabled && value(it) > 0 }.sortedByDescending(value)
        fun contribution(u: User) = s.friendIncomes.filter { it.fromUserId == u.id }.sumOf { it.amount }
        val rows = ranked.mapIndexed { i, u -> i to u }
        val me = r.u; val myRank = ranked.indexOf(me) + 1
        return mapOf("userList" to r.page(rows).map { (i, u) ->
            mapOf("id" to u.id, "name" to u.name, "picture" to u.picture, "showScope" to u.showScope,
                "receiveAmount" to r2(u.receiveAmount), "friendContribution" to r2(contribution(u)), "isActivation" to s.activated(u),
                "sumProfit" to s.friendIncome(u), "ranking" to i + 1) },
            "count" to ranked.size,
            "userInfo" to mapOf("id" to me.id, "name" to me.name, "picture" to me.picture, "showScope" to me.showScope.toInt(),
                "receiveAmount" to r2(me.receiveAmount), "friendContribution" to contribution(me).toInt(),
                "isActivation" to s.activated(me), "sumProfit" to s.friendIncome(me), "ranking" to myRank))
    }

    private fun ownPacket(r: Req, id: Long) = s.packet(id)?.takeIf { it.senderId == r.u.id } ?: throw Refuse("红包不存在")
    private fun sameCity(a: String, b: String) = a.isNotBlank() && a.removeSuffix("市") == b.removeSuffix("市")

    /** Checks amount and count against GetSystem's limits. */
    private fun checkLimits(amount: Double, number: Int) {
        if (number < 1 || number > c.maxRedPacketNumber) throw Refuse("红包个数需在1到${c.maxRedPacketNumber}之间")
        val avg = amount / number
        if (avg < c.minAverageAmount - 1e-9 || avg > c.maxAverageAmount + 1e-9)
            throw Refuse("单个红包金额需在${c.minAverageAmount}元到${c.maxAverageAmount}元之间")
    }

    private fun newPacket(r: Req, advId: Long, cash: Boolean): Packet {
        val amount = r2(r.dbl("amount")); val number = r.int("number")
        checkLimits(amount, number)
        val p = Packet(id = s.nextId(), advId = advId, senderId = r.u.id, amount = amount, number = number, lastAmount = amount,
            status = 0, paymentChannel = r.str("paymentChannel"), cash = cash, addTime = now())
        target(p, r); s.packets += p
        return p
    }
    private fun target(p: Packet, r: Req) {
        p.type = r.int("type"); p.distance = r.dbl("distance"); p.province = r.str("province"); p.city = r.str("city")
        p.poiAddress = r.str("poiAddress"); p.address = r.str("address"); p.lat = r.dbl("lat"); p.lon = r.dbl("lon")
        p.ip = r.str("ip"); p.area = r.str("area"); p.advertisingType = r.int("advertisingType")
    }

    private fun smsCheck(token: String, code: String, phone: String? = null): Sms {
        val m = s.sms.lastOrNull { it.token == token } ?: throw Refuse("请先获取验证码")
        if (now() > m.expires) throw Refuse("验证码已过期，请重新获取")
        if (m.code != code) throw Refuse("验证码错误")
        if (phone != null && m.phone != phone) throw Refuse("手机号与验证码不匹配")
        return m
    }

    val routes: Map<String, Route> = mapOf(
        // ---------------- auth / user ----------------
        "User/Login" to open { r ->
            val code = r.str("code").ifBlank { throw Refuse("微信授权失败，请重试") }
            // Unlike WeChat's real sign-in, where each login brings a fresh one-time code that the
            // server exchanges with WeChat's OAuth service for the openid, here the openid is
            // built from the code itself. So repeating a code signs in the same account, and a
            // code not seen before creates a new user.
            val openId = "wx_$code"
            val u = s.users.firstOrNull { it.wxOpenId == openId } ?: s.newUser("微信用户" + code.takeLast(4), openId)
            if (!u.enabled) throw Refuse("该账号已被禁用")
            s.issueTokens(u); tokenResp(u)
        },
        "User/UserLogin" to open { val u = s.newUser("游客" + Random.nextInt(1000, 10000), ""); s.issueTokens(u); tokenResp(u) },
        "User/RefreshToken" to open { r ->
            val u = s.user(r.lng("id"))?.takeIf { r.str("refreshToken").isNotEmpty() && it.refreshToken == r.str("refreshToken") }
                ?: throw Refuse("登录已失效，请重新登录", 401)
            s.issueTokens(u); tokenResp(u)
        },
        "User/GetUserInfo" to auth { r -> userInfo(r.u) },
        "User/GetCoolingTime" to auth { r ->
            val u = r.u
            mapOf("getCoolingTime" to (c.regenMinutes * 60).toString(), "lookAdvertisingTime" to u.lookAdvAt.toString(),
                "lookRedPacketTime" to u.regenAt.toString(), "dayAvailableNumber" to u.dayAvailable,
                "picture" to u.picture, "balance" to r2(u.balance))
        },
        "RedEnvelopes/GetRedNumber" to auth { r -> redNumber(r.u) },
        "RedEnvelopes/GetLookNumber" to auth { r -> r.u.lookLeft },
        "User/GetAuthSign" to auth { r ->
            val t = "app_name=cat&biz_type=openservice&target_id=${r.u.id}_${now()}&scope=kuaijie&sign_type=RSA2"
            "$t&sign=" + md5(t.toByteArray())
        },
        "User/AlipayAuth" to auth { r ->
            val id = r.str("alipayOpenId").ifBlank { r.str("userOpenId") }.ifBlank { throw Refuse("支付宝授权失败") }
            if (s.users.any { it.zfbOpentId == id && it !== r.u }) throw Refuse("该支付宝账号已绑定其他用户")
            r.u.zfbOpentId = id; Ok(null, "认证成功")
        },
        "User/IsCertified" to auth { r -> if (r.u.zfbOpentId.isEmpty()) throw Refuse("尚未完成支付宝认证") else Ok(null, "已认证") },
        "User/EditNameAndPicture" to auth { r ->
            if (r.str("name").isBlank() && r.str("picture").isBlank()) throw Refuse("昵称和头像不能都为空")
            r.str("name").takeIf { it.isNotBlank() }?.let { r.u.name = it.trim() }
            r.str("picture").takeIf { it.isNotBlank() }?.let { r.u.picture = it }
            Ok(null, "修改成功")
        },
        "UserAssets/GetSms" to auth { r ->
            val phone = r.str("phone").trim()
            if (!Regex("1\\d{10}").matches(phone)) throw Refuse("请输入正确的手机号")
            val m = Sms(hex(8), phone, Random.nextInt(100000, 1000000).toString(), now() + 300)
            s.sms += m
            // The code is only printed to standard output and kept in state; unlike the real
            // server, nothing sends it to the phone number by SMS.
            println("[backend] SMS code for $phone: ${m.code}")
            mapOf("sendInterval" to 60, "effectiveTime" to 300, "token" to m.token)
        },
        "User/BindMobileNumber" to auth { r ->
            val phone = r.str("telphone").trim()
            smsCheck(r.str("token"), r.str("code"), phone)
            if (s.users.any { it.telphone == phone && it !== r.u }) throw Refuse("该手机号已被其他账号绑定")
            r.u.telphone = phone; Ok(null, "绑定成功")
        },
        "User/TelphoneVerify" to auth { r ->
            if (r.u.telphone.isEmpty()) throw Refuse("尚未绑定手机号")
            smsCheck(r.str("token"), r.str("code"), r.u.telphone).verifiedBy = r.u.id; Ok(null, "验证成功")
        },
        "User/EditTelphone" to auth { r ->
            val old = s.sms.lastOrNull { it.verifiedBy == r.u.id && it.code == r.lng("checkCode").toString() && it.phone == r.u.telphone }
                ?: throw Refuse("请先验证原手机号")
            val phone = r.str("telphone").trim()
            smsCheck(r.str("token"), r.str("code"), phone)
            if (s.users.any { it.telphone == phone && it !== r.u }) throw Refuse("该手机号已被其他账号绑定")
            r.u.telphone = phone; old.verifiedBy = 0; Ok(null, "修改成功")
        },

        // ---------------- app / system ----------------
        "UserAssets/GetSystem" to auth {
            mapOf("withdrawScale" to c.withdrawScale, "withdrawRatio" to c.withdrawRatio, "minAverageAmount" to c.minAverageAmount,
                "maxAverageAmount" to c.maxAverageAmount, "maxRedPacketNumber" to c.maxRedPacketNumber)
        },
        // Open: WelcomeActivity asks before anyone has signed in (its Bearer token is then empty).
        "AppUpdateInfo/GetAppNumber" to open { s.versionRecord() },
        "AppUpdateInfo/GetAppUpdateNumber" to open { mapOf("appIsDisplay" to s.appIsDisplay, "response" to s.versionRecord()) },

        // ---------------- map / claiming ----------------
        "RedEnvelopes/HomePage" to auth { r ->
            val u = r.u; val city = r.str("city"); val lat = r.dbl("lat"); val lon = r.dbl("lon")
            val mine = s.receives.filter { it.userId == u.id }.map { it.packetId }.toSet()
            val list = s.packets.filter { p ->
                val d = metres(lat, lon, p.lat, p.lon)
                p.status == 3 && p.receivNumber < p.number && p.id !in mine && when (p.type) {
                    0 -> true
                    1 -> sameCity(city, p.city) || d <= c.cityRadiusKm * 1000
                    else -> sameCity(city, p.city) || d <= p.distance
                }
            }.map { p ->
                val sender = s.user(p.senderId)
                mapOf("id" to p.id, "advId" to p.advId, "lat" to p.lat, "lon" to p.lon, "distance" to Math.round(metres(lat, lon, p.lat, p.lon)).toDouble(),
                    "range" to p.distance, "isCashRedPacket" to p.cash, "picture" to (sender?.picture ?: ""), "name" to (sender?.name ?: ""))
            }
            mapOf("picture" to u.picture, "balance" to r2(u.balance), "showScope" to u.showScope, "userReceiveNumber" to u.receiveNumber,
                "redNumber" to redNumber(u), "redPacketRefreshTime" to c.refreshMinutes, "list" to list)
        },
        "RedEnvelopes/GetRedAdvertising" to auth { r ->
            val a = s.ad(r.qLong("id")) ?: throw Refuse("广告不存在")
            val owner = s.user(a.ownerId)
            r.u.checkCode = Random.nextLong(100000000L, 999999999L); r.u.checkAdvId = a.id
            mapOf("id" to a.id, "linkUrl" to links(a), "content" to a.content, "type" to a.type, "channle" to a.channle,
                "faileReason" to a.faileReason, "code" to r.u.checkCode, "name" to (owner?.name ?: ""), "picture" to (owner?.picture ?: ""))
        },
        "User/ReadyReceive" to auth { r ->
            if (r.u.checkCode == 0L) { r.u.checkCode = Random.nextLong(100000000L, 999999999L); r.u.checkAdvId = 0 }
            mapOf("code" to r.u.checkCode)
        },
        "RedEnvelopes/Receive" to auth { r ->
            val u = r.u
            val p = s.packet(r.lng("redPackId")) ?: throw Refuse("红包不存在")
            if (u.checkCode == 0L || r.lng("checkCode") != u.checkCode || (u.checkAdvId != 0L && u.checkAdvId != p.advId))
                throw Refuse("校验码错误，请重新打开红包")
            if (s.receives.any { it.userId == u.id && it.packetId == p.id }) throw Refuse("您已经领取过这个红包了")
            if (p.status != 3 || p.receivNumber >= p.number) throw Refuse(if (p.status == 4) "手慢了，红包已被领完" else "红包已失效")
            if (u.dayAvailable <= 0) throw Refuse("今日抢红包次数已用完")
            val left = p.number - p.receivNumber
            val cents = Math.round(p.lastAmount * 100)
            val got = if (left == 1) cents else Random.nextLong(1, maxOf(2L, minOf(cents - (left - 1), 2 * cents / left) + 1))
            val amount = got / 100.0
            p.lastAmount = r2(p.lastAmount - amount); p.receivNumber++
            if (p.receivNumber >= p.number) p.status = 4
            u.balance = r2(u.balance + amount); u.receiveAmount = r2(u.receiveAmount + amount); u.receiveNumber++
            u.dayReceive++; u.dayAvailable--; u.checkCode = 0
            if (u.dayAvailable < c.dailyChances && u.regenAt == 0L) u.regenAt = now() + c.regenMinutes * 60L
            s.addDetail(u, 0, amount, "领取红包金额")
            s.user(u.inviterId)?.let { inv ->
                val share = r2(amount * c.friendShare)
                if (share > 0) { inv.inCome = r2(inv.inCome + share); s.friendIncomes += FriendIncome(s.nextId(), inv.id, u.id, share, now()) }
            }
            val rec = Receive(s.nextId(), u.id, p.id, amount, now(), isDouble = u.lookLeft > 0)
            s.receives += rec
            val sender = s.user(p.senderId)
            mapOf("amount" to amount, "receiveId" to rec.id, "isDouble" to rec.isDouble,
                "picture" to (sender?.picture ?: ""), "name" to (sender?.name ?: ""))
        },
        "Advertising/Look" to auth { r ->
            val u = r.u; val source = r.int("source")
            fun no(msg: String): Nothing = throw Refuse(msg, 400, mapOf("id" to "", "code" to 400, "msg" to msg))
            if (u.lookLeft <= 0) no("今日观看次数已用完")
            if (now() < u.lookAdvAt) no("广告冷却中，请稍后再试")
            if (source == 1 && s.receives.none { it.userId == u.id && it.isDouble && !it.doubled }) no("没有可以翻倍的红包")
            val l = Look("L" + s.nextId() + hex(4), u.id, source); s.looks += l
            mapOf("id" to l.id, "code" to 200, "msg" to "成功")
        },
        "Advertising/LookEnd" to auth { r ->
            val u = r.u
            val l = s.looks.firstOrNull { it.id == r.str("id") && it.userId == u.id } ?: throw Refuse("观看记录不存在")
            if (l.done) throw Refuse("该视频已结算")
            l.done = true; u.lookLeft--; u.lookAdvAt = now() + c.lookCooldownSeconds
            if (r.bool("isDoubleLook")) {
                val rec = s.receives.lastOrNull { it.userId == u.id && it.isDouble && !it.doubled } ?: throw Refuse("没有可以翻倍的红包")
                rec.doubleAllowed = true; Ok(null, "可以领取双倍红包")
            } else { u.dayAvailable += 3; Ok(null, "获得3次抢红包机会") }
        },
        "RedEnvelopes/DoubleReceive" to auth { r ->
            val u = r.u
            val rec = s.receives.firstOrNull { it.id == r.lng("receiveInfoId") && it.userId == u.id } ?: throw Refuse("领取记录不存在")
            when {
                rec.doubled -> Ok(null, "已领取双倍奖励")
                !rec.isDouble || !rec.doubleAllowed -> throw Refuse("请先观看完视频")
                else -> {
                    rec.doubled = true; u.balance = r2(u.balance + rec.amount); u.receiveAmount = r2(u.receiveAmount + rec.amount)
                    s.addDetail(u, 1, rec.amount, "双倍红包奖励"); Ok(null, "双倍奖励已到账")
                }
            }
        },

        // ---------------- publishing, paying, own packets ----------------
        "RedEnvelopes/OnPostUpload" to auth { r ->
            val parts = multipart(r.contentType, r.raw).filter { it.name == "files" }
            if (parts.isEmpty()) throw Refuse("请选择要上传的文件")
            val urls = parts.map { f ->
                val ext = f.filename.substringAfterLast('.', "").lowercase().filter { it.isLetterOrDigit() }.take(5)
                val name = s.nextId().toString() + (if (ext.isEmpty()) "" else ".$ext")
                s.uploads[name] = Upload(f.bytes, f.type.ifBlank { "application/octet-stream" }); s.fileUrl(name)
            }
            mapOf("count" to urls.size, "size" to parts.sumOf { it.bytes.size }, "list" to urls)
        },
        "RedEnvelopes/CashPublish" to auth { r ->
            if (r.str("content").isBlank()) throw Refuse("请填写红包内容")
            checkLimits(r2(r.dbl("amount")), r.int("number"))
            val a = Ad(s.nextId(), r.u.id, r.list("linkUrl").toMutableList(), r.str("content"), r.int("advertisingType"))
            s.ads += a
            mapOf("orderId" to newPacket(r, a.id, true).id.toString())
        },
        "RedEnvelopes/AdvertisingExistPublish" to auth { r ->
            val a = s.ad(r.lng("advertisingId"))?.takeIf { it.ownerId == r.u.id } ?: throw Refuse("广告不存在")
            mapOf("orderId" to newPacket(r, a.id, a.channle.isEmpty()).id.toString())
        },
        "RedEnvelopes/Pay" to auth { r ->
            val p = ownPacket(r, r.lng("redPacketId"))
            if (p.status != 0) throw Refuse("该红包不在待支付状态")
            val ch = r.str("paymentChannel").ifBlank { "weixin" }
            p.paymentChannel = ch
            val pay = s.payments.lastOrNull { it.packetId == p.id && it.status == 0 }?.also { it.channel = ch }
                ?: Payment(s.nextId(), p.id, ch).also { s.payments += it }
            val ts = now().toString(); val nonce = hex(8); val prepay = "wx" + pay.id + hex(6)
            // Alipay's SDK expects an order string that also carries app_id and a sign. This one
            // has only biz_content, method and timestamp.
            val order = "biz_content={\"out_trade_no\":\"${pay.id}\",\"total_amount\":\"${p.amount}\"}&method=alipay.trade.app.pay&timestamp=$ts"
            // WeChat Pay's app signature covers appid, noncestr, package, partnerid, prepayid and
            // timestamp, signed with the merchant's key. Here appid and partnerid are fixed
            // values, and sign is a hash of prepayid, nonce and timestamp alone.
            mapOf("amount" to p.amount, "payId" to pay.id.toString(), "paymentChannel" to ch, "sceneInfo" to mapOf(
                "app_pay_info" to order, "noncestr" to nonce, "appid" to "wx-cat-app", "package" to "Sign=WXPay", "prepayid" to prepay,
                "sign" to md5("$prepay$nonce$ts".toByteArray()).uppercase(), "timestamp" to ts, "partnerid" to "1000000001"))
        },
        "RedEnvelopes/GetRedPay" to auth { r ->
            val p = ownPacket(r, r.lng("redPacketId"))
            val status = s.payments.lastOrNull { it.packetId == p.id }?.status ?: (if (p.payStatus == 1) 1 else 0)
            val msg = when (status) { 1 -> "支付成功"; 2 -> "支付失败"; else -> "等待支付结果" }
            mapOf("paymentStatus" to status, "msg" to msg, "red" to red(p, p.amount, p.addTime, false))
        },
        "RedEnvelopes/Cancel" to auth { r ->
            val p = ownPacket(r, r.lng("redPacketId"))
            if (p.status != 0) throw Refuse("该红包不能取消支付")
            p.status = 1; s.payments.filter { it.packetId == p.id && it.status == 0 }.forEach { it.status = 2 }
            Ok(null, "已取消支付")
        },
        "RedEnvelopes/GetRedEnvelopes" to auth { r ->
            val p = s.packet(r.qLong("id")) ?: throw Refuse("红包不存在")
            val a = s.ad(p.advId)
            mapOf("amount" to p.amount, "number" to p.number, "receivNumber" to p.receivNumber, "receiveCount" to p.receivNumber,
                "lastAmount" to p.lastAmount, "status" to p.status, "addTime" to p.addTime, "expiredTime" to p.expiredTime,
                "responseDto" to mapOf("id" to p.id, "type" to p.type, "distance" to p.distance, "province" to p.province, "city" to p.city,
                    "poiAddress" to p.poiAddress, "address" to p.address, "lat" to p.lat, "lon" to p.lon),
                "advertisement" to mapOf("id" to p.advId, "linkUrl" to links(a), "content" to (a?.content ?: ""), "type" to (a?.type ?: 0),
                    "channle" to (a?.channle ?: ""), "faileReason" to (a?.faileReason ?: "")),
                "userInfo" to s.receives.filter { it.packetId == p.id }.mapNotNull { s.user(it.userId) }.map(::userInfo))
        },
        "RedEnvelopes/Edit" to auth { r ->
            val p = ownPacket(r, r.lng("redPacketId"))
            if (p.status !in 2..3) throw Refuse("当前状态不能编辑")
            s.ad(p.advId)?.let { a -> a.linkUrl = r.list("linkUrl").filter { it.contains("http") }.toMutableList(); a.content = r.str("content") }
            target(p, r); Ok(null, "修改成功")
        },
        "RedEnvelopes/Retract" to auth { r ->
            val p = ownPacket(r, r.qLong("redPacketId"))
            if (p.status !in 2..3) throw Refuse("当前状态不能撤回")
            p.status = 7; p.refundStatus = 1; Ok(null, "撤回成功，剩余金额将原路退还")
        },
        "RedEnvelopes/ReceiveRedEnvelopesList" to auth { r ->
            val mine = s.receives.filter { it.userId == r.u.id }.sortedByDescending { it.id }
            mapOf("receiveAmount" to r2(mine.sumOf { it.amount * (if (it.doubled) 2 else 1) }), "receiveNumber" to mine.size.toDouble(),
                "redList" to r.page(mine).map { red(s.packet(it.packetId)!!, it.amount, it.addTime, it.doubled) })
        },
        "RedEnvelopes/HairRedEnvelopesList" to auth { r ->
            val mine = s.packets.filter { it.senderId == r.u.id }.sortedByDescending { it.addTime }
            val paid = mine.filter { it.payStatus == 1 }
            mapOf("receiveAmount" to r2(paid.sumOf { it.amount }), "receiveNumber" to paid.size.toDouble(),
                "redList" to r.page(mine).map { red(it, it.amount, it.addTime, false) })
        },

        // ---------------- assets / withdrawal ----------------
        "UserAssets/GetUserAssets" to auth { r -> mapOf("balance" to r2(r.u.balance), "sumBalance" to s.sumBalance(r.u)) },
        "UserAssets/GetBalanceDetails" to auth { r ->
            val type = r.int("type")
            val rows = s.details.filter { it.userId == r.u.id && (type == 1 || it.type == type) }.sortedByDescending { it.id }
            val total = if (type == 3) r2(rows.sumOf { it.amount }) else s.sumBalance(r.u)
            mapOf("details" to r.page(rows).map(::detail), "count" to rows.size, "amount" to total)
        },
        "UserAssets/Apply" to auth { r ->
            val u = r.u; val amount = r2(r.dbl("amount"))
            if (amount <= 0) throw Refuse("提现金额错误")
            if (u.zfbOpentId.isEmpty()) throw Refuse("请先完成支付宝实名认证")
            if (amount > u.balance + 1e-9) throw Refuse("余额不足")
            val fee = if (!u.withdrawn) 0.0 else r2(maxOf(c.minFee, if (c.withdrawScale == 0) c.withdrawRatio else amount * c.withdrawRatio / c.withdrawScale))
            if (fee >= amount) throw Refuse("提现金额不足以支付手续费")
            u.balance = r2(u.balance - amount); u.withdrawn = true
            val a = Apply(s.nextId(), u.id, amount, fee, r.str("paymentChannel").ifBlank { "alipay" }, 0, now())
            s.applies += a; s.addDetail(u, 3, amount, "余额提现", a.id)
            Ok(null, "提现申请已提交")
        },
        "UserAssets/GetApply" to auth { r ->
            val a = s.applies.firstOrNull { it.id == r.qLong("applyId") && it.userId == r.u.id } ?: throw Refuse("提现记录不存在")
            mapOf("id" to a.id, "userId" to a.userId, "amount" to a.amount, "fee" to a.fee, "paymentChannel" to a.channel,
                "isCheck" to false, "isPass" to false, "status" to a.status, "transferId" to 0L, "operateName" to "",
                "addTime" to a.addTime, "checkTime" to 0L, "transferTime" to 0L, "remark" to "")
        },
        "UserAssets/IncomeTransferBalance" to auth { r ->
            val u = r.u
            if (u.inCome + 1e-9 < c.transferUnit) throw Refuse("收益满${c.transferUnit}元才能领取")
            u.inCome = r2(u.inCome - c.transferUnit); u.balance = r2(u.balance + c.transferUnit)
            s.addDetail(u, 2, c.transferUnit, "好友贡献收益"); Ok(null, "领取成功")
        },
        "UserAssets/GetFriendsDetail" to auth { r ->
            val rows = s.friendIncomes.filter { it.userId == r.u.id }.sortedByDescending { it.addTime }
            mapOf("details" to r.page(rows).map { f ->
                mapOf("id" to f.id, "type" to 2, "amount" to f.amount, "addTime" to f.addTime.toString(),
                    "remark" to "好友${s.user(f.fromUserId)?.name ?: ""}的贡献", "balance" to 0.0, "withdrawalType" to 0,
                    "isCheck" to false, "isPass" to false, "status" to 0) },
                "count" to rows.size, "amount" to s.friendIncome(r.u))
        },

        // ---------------- friends / invitation ----------------
        "User/GetMyInvitees" to auth { r ->
            val u = r.u; val inv = s.user(u.inviterId)
            val friends = s.users.filter { it.inviterId == u.id }
            mapOf("id" to u.id,
                "myInvitees" to mapOf("id" to (inv?.id ?: 0L), "picture" to (inv?.picture ?: ""),
                    "userCount" to (inv?.let { i -> s.users.count { it.inviterId == i.id } } ?: 0),
                    "friendInCome" to (inv?.let { s.friendIncome(it, u.id) } ?: 0.0), "name" to (inv?.name ?: "")),
                "invitationCode" to u.invitationCode, "friendsCount" to friends.size, "inCome" to r2(u.inCome),
                "friendIncomeAmount" to s.friendIncome(u),
                "toDayFriendIncomeAmount" to r2(s.friendIncomes.filter { it.userId == u.id && it.addTime >= dayStart() }.sumOf { it.amount }),
                "activeNum" to friends.count { s.activated(it) }, "incomeTransferBalanceAmount" to c.transferUnit)
        },
        "User/GetCodeUrl" to auth { r ->
            val code = r.q("friendCode"); s.userByCode(code) ?: throw Refuse("邀请码不存在")
            s.baseUrl + "invite.html?code=" + code
        },
        "User/GetCodeUserInfo" to auth { r ->
            val o = s.userByCode(r.q("code")) ?: throw Refuse("邀请码不存在")
            mapOf("id" to o.id.toInt(), "name" to o.name, "picture" to o.picture)
        },
        "User/BindFriend" to auth { r ->
            val u = r.u; val o = s.userByCode(r.int("invitationCode").toString()) ?: throw Refuse("邀请码不存在")
            if (o === u) throw Refuse("不能填写自己的邀请码")
            if (u.inviterId != 0L) throw Refuse("您已经绑定过邀请人了")
            u.inviterId = o.id; Ok(null, "绑定成功")
        },
        "User/GetFriendsList" to auth { r ->
            val rows = s.users.filter { it.inviterId == r.u.id && s.activated(it) == r.bool("type") }
            mapOf("userList" to r.page(rows).map { f ->
                mapOf("id" to f.id, "name" to f.name, "picture" to f.picture, "showScope" to f.showScope,
                    "receiveAmount" to r2(f.receiveAmount), "friendContribution" to s.friendIncome(r.u, f.id)) },
                "count" to rows.size)
        },
        "User/RedBagRanking" to auth { r -> rankingReply(r) { it.receiveAmount } },
        "User/ProfitRanking" to auth { r -> rankingReply(r) { s.friendIncome(it) } },

        // ---------------- messages ----------------
        "Message/GetMessage" to auth { r ->
            val rows = s.messages.filter { it.userId == r.u.id }.sortedByDescending { it.addTime }
            mapOf("count" to rows.size, "responseDto" to r.page(rows).map { m ->
                mapOf("id" to m.id, "userId" to m.userId, "messageId" to m.messageId, "title" to m.title, "appId" to "com.velnetia.cat",
                    "content" to m.content, "isHaveRead" to m.isHaveRead, "addTime" to m.addTime) })
        },
        "Message/GetMessageCount" to auth { r -> mapOf("unreadNum" to s.messages.count { it.userId == r.u.id && it.isHaveRead == 0 }) },
        "Message/ModifyMessageInboxRead" to auth { r ->
            val m = s.messages.firstOrNull { it.id == r.lng("inboxId") && it.userId == r.u.id } ?: throw Refuse("消息不存在")
            m.isHaveRead = 1; Ok(null, "成功")
        },
    )
}

class Part(val name: String, val filename: String, val type: String, val bytes: ByteArray)

/** Splits a multipart/form-data body into its parts. */
fun multipart(contentType: String, body: ByteArray): List<Part> {
    val boundary = contentType.substringAfter("boundary=", "").trim('"', ' ').ifEmpty { return emptyList() }
    val delim = "--$boundary".toByteArray(Charsets.ISO_8859_1)
    fun find(from: Int, what: ByteArray): Int {
        outer@ for (i in from..body.size - what.size) { for (j in what.indices) if (body[i + j] != what[j]) continue@outer; return i }
        return -1
    }
    val parts = mutableListOf<Part>()
    var at = find(0, delim)
    while (at >= 0) {
        val start = at + delim.size + 2 // past "\r\n"
        val next = find(start, delim)
        if (next < 0 || start > body.size) break
        val headEnd = find(start, "\r\n\r\n".toByteArray())
        if (headEnd in start until next) {
            val head = String(body, start, headEnd - start, Charsets.UTF_8)
            fun attr(k: String) = Regex("(?<![A-Za-z])$k=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: ""
            val type = Regex("(?i)content-type:\\s*(\\S+)").find(head)?.groupValues?.get(1) ?: ""
            parts += Part(attr("name"), attr("filename"), type, body.copyOfRange(headEnd + 4, next - 2))
        }
        at = next
    }
    return parts
}
