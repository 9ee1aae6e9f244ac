// The start: launches the app in Robolectric from the manifest's launcher activity against the
// backend stand-in, takes the steps given in -Dsteps="…; …" as a user would, prints what the screen
// shows after each, and saves the last screen as target/start.png. A launcher, not a test: run it
// with `mvn -B test -Dtest=Start -Dsteps="tap btn_in_use"` (README).
//
// Steps, separated by ';':
//   tap <id name> [n]        tap the view (the n-th of that id, from 0; default the top-most)
//   link <id name> [n]       tap the n-th link inside a text (from 0)
//   type <id name> <text>    type text into an edit field
//   back [n]                 press the back key (n times, half a second apart)
//   wait <seconds>           let the app run
//   location <lat> <lon>     the device's position; `location off` turns location off
//   answer ok <uri>|cancel   answer the last intent the app sent outside itself (picker, camera)
//   wechat-login <code>|cancel   the WeChat app's reply to a login request
//   wechat-pay <errCode>     the WeChat app's reply to a payment (billing can't be had: -2, cancelled)
//   push <extras json>       a push notification arrives and the user taps it
//   markers / marker <n>     list the map's markers / tap the n-th of them
//   sms <id name>            types the SMS code the server last sent (no phone receives it here)
//   publish <version> [force]  the server offers a newer version of the app
//   display on|off           the server's appIsDisplay (off: review mode)
package start

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.security.Permission

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class Start {

    @Test
    fun run() = exitCaught { run(Device(System.getProperty("start.settle", "6000").toLong())) }

    private fun run(device: Device) {
        device.launch().report("start")
        val steps = System.getProperty("steps", "").split(';').map { it.trim() }.filter { it.isNotEmpty() }
        for (step in steps) try {
            val words = step.split(Regex("\\s+"))
            val args = words.drop(1)
            when (words[0]) {
                "tap" -> device.tap(args[0], args.getOrNull(1)?.toInt() ?: -1)
                "link" -> device.link(args[0], args.getOrNull(1)?.toInt() ?: 0)
                "type" -> device.type(args[0], step.substringAfter(args[0]).trim())
                "back" -> device.back(args.getOrNull(0)?.toInt() ?: 1)
                "wait" -> device.settle((args[0].toDouble() * 1000).toLong())
                "location" -> device.apply { if (args[0] == "off") location(null) else location(args[0].toDouble(), args[1].toDouble()) }.settle()
                "answer" -> device.answer(
                    if (args[0] == "ok") Activity.RESULT_OK else Activity.RESULT_CANCELED,
                    args.getOrNull(1)?.let { Intent().setData(Uri.parse(it)) })
                "wechat-login" -> device.wechat(SendAuth.Resp().apply {
                    if (args[0] == "cancel") errCode = BaseResp.ErrCode.ERR_USER_CANCEL else code = args[0]
                }, "WXEntryActivity")
                "wechat-pay" -> device.wechat(PayResp().apply { errCode = args[0].toInt() }, "WXPayEntryActivity")
                "push" -> device.push(step.substringAfter("push").trim())
                "markers" -> device.map().mapScreenMarkers.forEach { println("marker: ${it.id} ${it.position} ${device.app.resources.getResourceEntryName(it.icon!!.resourceId)} ${it.getObject() ?: ""}") }
                "marker" -> device.map().let { it.performMarkerClick(it.mapScreenMarkers[args[0].toInt()]); device.settle() }
                "sms" -> device.type(args[0], device.backend.lastSmsCode() ?: "")
                "display" -> device.backend.appIsDisplay = args[0] == "on"
                "publish" -> device.backend.publishVersion(args[0], isForce = args.getOrNull(1) == "force")
                else -> error("unknown step: $step")
            }
            device.report(step)
        } catch (exit: AppExit) {
            println("== $step\nthe app exited")
            return
        }
        device.screenshot(File("target/start.png"))
        device.finish()
    }

    class AppExit : SecurityException()

    companion object {
        /** Runs [block] with the app's System.exit (AppUtils.exitApp) thrown as [AppExit]: it ends the run, not the JVM. */
        fun <T> exitCaught(block: () -> T): T {
            System.setSecurityManager(object : SecurityManager() {
                override fun checkPermission(perm: Permission) {}
                override fun checkExit(status: Int) = throw AppExit()
            })
            try {
                return block()
            } finally {
                System.setSecurityManager(null)
            }
        }
    }
}
