// Stand-in for the app's backend server, which can't be had here: the server's state kept in
// memory (users, advertisements, red packets, receives, ad views, payments, balance details,
// withdrawals, friend income, inbox messages, uploaded files), seeded from /backend/seed.json.
package backend

import com.google.gson.Gson
import com.google.gson.JsonObject
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.security.MessageDigest
import java.time.LocalDate
import java.time.ZoneId
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.imageio.ImageIO
import kotlin.random.Random

/** A refusal: sent as HTTP 200 with code != 200 and [msg]; [data] only where the client reads it. */
class Refuse(val msg: String, val code: Int = 400, val data: Any? = null) : RuntimeException(msg)

// Every constructor parameter has a default, so Gson reads the seed through the no-argument constructor.
class User(
    val id: Long = 0, var name: String = "", var picture: String = "", var wxOpenId: String = "",
    var invitationCode: String = "", var inviterId: Long = 0, var enabled: Boolean = true,
    var balance: Double = 0.0, var telphone: String = "", var zfbOpentId: String = "",
    var withdrawn: Boolean = false, // sent as isFirstWithdraw: the client reads true as "free first withdrawal used"
    var showScope: Double = 200.0, var receiveAmount: Double = 0.0, var receiveNumber: Int = 0,
    var inCome: Double = 0.0, var token: String = "", var refreshToken: String = "", var tokenExp: Long = 0,
    var day: Long = 0, var dayReceive: Int = 0, var dayAvailable: Int = 5, var regenAt: Long = 0,
    var lookLeft: Int = 0, var lookAdvAt: Long = 0, var checkCode: Long = 0, var checkAdvId: Long = 0,
    var blacklisted: Boolean = false,
)

class Ad(val id: Long = 0, val ownerId: Long = 0, var linkUrl: MutableList<String> = mutableListOf(),
         var content: String = "", var type: Int = 0, var channle: String = "", var faileReason: String = "")

class Packet(
    val id: Long = 0, val advId: Long = 0, val senderId: Long = 0, val amount: Double = 0.0, val number: Int = 0,
    var lastAmount: Double = 0.0, var receivNumber: Int = 0, var status: Int = 0, var payStatus: Int = 0,
    var refundStatus: Int = 0, var paymentChannel: String = "", val cash: Boolean = true,
    var type: Int = 2, var distance: Double = 3000.0, var province: String = "", var city: String = "",
    var poiAddress: String = "", var address: String = "", var area: String = "", var ip: String = "",
    var advertisingType: Int = 0, var lat: Double = 0.0, var lon: Double = 0.0,
    var addTime: Long = 0, var expiredTime: Long = 0,
)

class Receive(val id: Long, val userId: Long, val packetId: Long, val amount: Double, val addTime: Long,
              val isDouble: Boolean, var doubleAllowed: Boolean = false, var doubled: Boolean = false)
class Look(val id: String, val userId: Long, val source: Int, var done: Boolean = false)
class Payment(val id: Long, val packetId: Long, var channel: String, var status: Int = 0)
class Detail(val id: Long, val userId: Long, val type: Int, val amount: Double, val balance: Double,
             val addTime: Long, val remark: String)
class Apply(val id: Long, val userId: Long, val amount: Double, val fee: Double, val channel: String,
            var status: Int = 0, val addTime: Long)
class FriendIncome(val id: Long = 0, val userId: Long = 0, val fromUserId: Long = 0, val amount: Double = 0.0,
                   var addTime: Long = 0)
class Message(val id: Long = 0, var userId: Long = 0, val messageId: Long = 0, val title: String = "",
              val content: String = "", var isHaveRead: Int = 0, var addTime: Long = 0)
class Sms(val token: String, val phone: String, val code: String, val expires: Long, var verifiedBy: Long = 0)
class Upload(val bytes: ByteArray, val type: String)
class Version(var id: Int = 1, var appVersion: String = "1.0", var isForce: Boolean = false,
              var content: String = "", var addTime: Long = 0)

class Config(
    val withdrawScale: Int = 100, val withdrawRatio: Double = 3.0, val minFee: Double = 0.3,
    val minAverageAmount: Double = 0.1, val maxAverageAmount: Double = 200.0, val maxRedPacketNumber: Int = 100,
    val dailyChances: Int = 5, val regenMinutes: Int = 10, val looksPerDay: Int = 10,
    var lookCooldownSeconds: Int = 30, val refreshMinutes: Int = 5, val friendShare: Double = 0.1,
    val transferUnit: Double = 1.0, val tokenDays: Int = 7, val packetHours: Int = 24, val cityRadiusKm: Double = 50.0,
)

fun now() = System.currentTimeMillis() / 1000
val CHINA: ZoneId = ZoneId.of("Asia/Shanghai")
fun today() = LocalDate.now(CHINA)
fun dayStart() = today().atStartOfDay(CHINA).toEpochSecond()
fun r2(x: Double) = Math.round(x * 100) / 100.0
fun md5(b: ByteArray) = MessageDigest.getInstance("MD5").digest(b).joinToString("") { "%02x".format(it) }
fun hex(n: Int) = Random.nextBytes(n).joinToString("") { "%02x".format(it) }

/** Metres between two points (haversine). */
fun metres(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
    val dLat = Math.toRadians(lat2 - lat1); val dLon = Math.toRadians(lon2 - lon1)
    val a = Math.sin(dLat / 2).let { it * it } +
        Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2).let { it * it }
    return 6371000.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a))
}

class State(val baseUrl: String) {
    val gson = Gson()
    var config = Config()
    val users = mutableListOf<User>()
    val ads = mutableListOf<Ad>()
    val packets = mutableListOf<Packet>()
    val receives = mutableListOf<Receive>()
    val looks = mutableListOf<Look>()
    val payments = mutableListOf<Payment>()
    val details = mutableListOf<Detail>()
    val applies = mutableListOf<Apply>()
    val friendIncomes = mutableListOf<FriendIncome>()
    val messages = mutableListOf<Message>()
    val sms = mutableListOf<Sms>()
    val uploads = mutableMapOf<String, Upload>()
    val version = Version(addTime = now())
    var appIsDisplay = true
    var apkName = ""; var apkBytes = ByteArray(0); var apkMd5 = ""
    private var seq = 100000L
    fun nextId() = ++seq

    fun user(id: Long) = users.firstOrNull { it.id == id }
    fun userByToken(token: String) = users.firstOrNull { token.isNotEmpty() && it.token == token && it.tokenExp > now() }
    fun userByCode(code: String) = users.firstOrNull { it.invitationCode == code }
    fun ad(id: Long) = ads.firstOrNull { it.id == id }
    fun packet(id: Long) = packets.firstOrNull { it.id == id }
    fun fileUrl(name: String) = baseUrl + "files/" + name

    /** New tokens; the old token stops working. */
    fun issueTokens(u: User) {
        u.token = hex(16); u.refreshToken = hex(16); u.tokenExp = now() + config.tokenDays * 86400L
    }

    fun newUser(name: String, wxOpenId: String): User {
        var code: String
        do code = Random.nextInt(100000, 1000000).toString() while (userByCode(code) != null)
        val u = User(id = nextId(), name = name, wxOpenId = wxOpenId, invitationCode = code,
            picture = fileUrl("avatar-default.png"), showScope = 200.0)
        roll(u); users += u
        messages += Message(nextId(), u.id, 1, "欢迎加入", "欢迎使用，打开地图就能抢附近的红包。", 0, now())
        return u
    }

    /** Daily counters, the regeneration of red-packet chances, and packets that run out of time. */
    fun roll(u: User?) {
        val t = now()
        if (u != null) {
            val d = today().toEpochDay()
            if (u.day != d) {
                u.day = d; u.dayReceive = 0; u.lookLeft = config.looksPerDay
                u.dayAvailable = maxOf(u.dayAvailable, config.dailyChances); u.regenAt = 0
            }
            while (u.regenAt in 1..t && u.dayAvailable < config.dailyChances) {
                u.dayAvailable++; u.regenAt += config.regenMinutes * 60L
            }
            if (u.dayAvailable >= config.dailyChances) u.regenAt = 0
        }
        for (p in packets) {
            if (p.status == 0 && t > p.addTime + 15 * 60) p.status = 1 // the client's 15-minute payment window
            if (p.status == 3 && t > p.expiredTime) { p.status = 5; p.refundStatus = 1 }
        }
    }

    fun addDetail(u: User, type: Int, amount: Double, remark: String, id: Long = nextId()) {
        details += Detail(id, u.id, type, amount, u.balance, now(), remark)
    }

    /** Everything credited to the balance so far (claims, double bonuses, transferred friend income). */
    fun sumBalance(u: User) = r2(details.filter { it.userId == u.id && it.type in 0..2 }.sumOf { it.amount })
    fun friendIncome(u: User, from: Long? = null) =
        r2(friendIncomes.filter { it.userId == u.id && (from == null || it.fromUserId == from) }.sumOf { it.amount })
    fun activated(u: User) = u.receiveNumber > 0

    fun png(name: String) {
        val h = name.hashCode()
        val img = BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB)
        val g = img.createGraphics()
        g.color = Color(h and 0xFFFFFF or 0x404040); g.fillRect(0, 0, 96, 96)
        g.color = Color.WHITE; g.fillOval(24, 24, 48, 48); g.dispose()
        val out = ByteArrayOutputStream(); ImageIO.write(img, "png", out)
        uploads[name] = Upload(out.toByteArray(), "image/png")
    }

    /** A small zip standing for the APK of [version]; its MD5 is what GetAppNumber reports. */
    fun buildApk() {
        val out = ByteArrayOutputStream()
        ZipOutputStream(out).use { z ->
            z.putNextEntry(ZipEntry("version.txt").apply { time = 0 })
            z.write("com.velnetia.cat ${version.appVersion} (${version.id})\n".toByteArray())
            z.closeEntry()
        }
        apkBytes = out.toByteArray(); apkMd5 = md5(apkBytes); apkName = "app-${version.appVersion}.apk"
    }

    fun versionRecord() = mapOf(
        "id" to version.id, "appVersion" to version.appVersion, "url" to baseUrl + "download/" + apkName,
        "isAndroid" to true, "isForce" to version.isForce, "isDisplay" to appIsDisplay,
        "content" to version.content, "remark" to "", "addTime" to version.addTime.toString(), "mD5Str" to apkMd5)

    /** Loads the seed; times in it are relative ("hoursAgo"), pictures are names of generated images. */
    fun seed() {
        val root = gson.fromJson(javaClass.getResourceAsStream("/backend/seed.json")!!.reader(Charsets.UTF_8), JsonObject::class.java)
        val t = now()
        fun ago(o: JsonObject) = t - ((o["hoursAgo"]?.asDouble ?: 1.0) * 3600).toLong()
        config = gson.fromJson(root["config"], Config::class.java)
        val city = root["city"].asJsonObject
        png("avatar-default.png")
        for (e in root["users"].asJsonArray) {
            val u = gson.fromJson(e, User::class.java)
            png(u.picture); u.picture = fileUrl(u.picture)
            u.tokenExp = t + config.tokenDays * 86400L
            roll(u); users += u
            if (u.balance > 0) addDetail(u, 0, u.balance, "领取红包金额")
        }
        for (e in root["ads"].asJsonArray) {
            val a = gson.fromJson(e, Ad::class.java)
            a.linkUrl = a.linkUrl.map { png(it); fileUrl(it) }.toMutableList(); ads += a
        }
        for (e in root["packets"].asJsonArray) {
            val o = e.asJsonObject
            if (!o.has("city")) { o.addProperty("city", city["name"].asString); o.addProperty("province", city["province"].asString) }
            val p = gson.fromJson(o, Packet::class.java)
            p.lastAmount = p.amount; p.status = 3; p.payStatus = 1; p.addTime = ago(o); p.expiredTime = p.addTime + config.packetHours * 3600L
            packets += p
            payments += Payment(nextId(), p.id, p.paymentChannel, 1)
        }
        for (e in root["friendIncomes"].asJsonArray) {
            val f = gson.fromJson(e, FriendIncome::class.java); f.addTime = ago(e.asJsonObject)
            friendIncomes += f; user(f.userId)!!.inCome += f.amount
        }
        users.forEach { it.inCome = r2(it.inCome) }
        for (e in root["messages"].asJsonArray) {
            val m = gson.fromJson(e, Message::class.java); m.addTime = ago(e.asJsonObject); messages += m
        }
        buildApk()
    }
}
