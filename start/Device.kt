// The start's device: runs the app in Robolectric the way Android would. It starts the backend
// stand-in and points Config.BASE_URL at it, grants the permissions the app asks for, launches the
// manifest's launcher activity, follows every activity the app starts (pausing or stopping the one
// below, handing results back, destroying finished ones), lets the clock run while the app works,
// and acts as a user: tap a view by its id name, type into it, press back, wait.
package start

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.app.NotificationManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ProviderInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.provider.MediaStore
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import backend.CatBackend
import cn.jpush.android.api.JPushInterface
import com.amap.api.maps.AMap
import com.amap.api.maps.MapView
import com.blankj.utilcode.util.SPUtils
import com.lxj.xpopup.core.BasePopupView
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.velnetia.cat.config.Config
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.io.FileOutputStream
import java.net.URLConnection
import java.time.Duration

class Device(
    /** How long the app runs after each step, in ms: a user's pace. */
    private val pace: Long = 2500,
    val backend: CatBackend = shared.apply { reset() }
) {

    /** One activity on the back stack, with the intent that started it and the one that asked for its result. */
    class Entry(val controller: ActivityController<out Activity>, val intent: Intent, val parent: Entry?, val forResult: Boolean) {
        val activity: Activity get() = controller.get()
        var stopped = false
    }

    val app: Application = RuntimeEnvironment.getApplication()
    val stack = ArrayList<Entry>()
    /** Intents the app sent outside itself (settings, the system's picker, the camera, the browser). */
    val outside = ArrayList<Intent>()
    private var toastsSeen = 0
    /** Any activity that ever ran: the started-for-result list is read through one. */
    private var anyActivity: Activity? = null

    init {
        // the activities a device before this one left running (an earlier test's) end first, as
        // they would on a phone: a posted event must reach this run's screens alone
        last?.finish()
        last = this
        freshPreferences()
        val requested = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions
        shadowOf(app).grantPermissions(*requested.orEmpty())
        val media = ShadowContentResolver.getProvider(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        if (media !is Media) ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, Media(media).apply { attachInfo(app, ProviderInfo().apply { authority = MediaStore.AUTHORITY }) })
    }

    /** The phone's media store, Robolectric's, taking a picture typed only as some image by the type its file name gives, as a phone's does. */
    private class Media(val store: ContentProvider) : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) = store.query(uri, projection, selection, args, order)
        override fun getType(uri: Uri) = store.getType(uri)
        override fun insert(uri: Uri, values: ContentValues?) = store.insert(uri, values?.apply {
            if (getAsString(MediaStore.MediaColumns.MIME_TYPE) == "image/*")
                put(MediaStore.MediaColumns.MIME_TYPE, URLConnection.guessContentTypeFromName(getAsString(MediaStore.MediaColumns.DISPLAY_NAME).lowercase()))
        })
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = store.delete(uri, selection, args)
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = store.update(uri, values, selection, args)
        override fun openFile(uri: Uri, mode: String) = store.openFile(uri, mode)
    }

    val current: Activity? get() = stack.lastOrNull()?.activity

    /** Starts the app from the manifest's launcher activity. */
    fun launch(): Device {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        open(intent, null, false)
        return settle()
    }

    /** The device's position, as its location providers report it; null turns location off. */
    fun location(lat: Double?, lon: Double? = null) {
        val manager = shadowOf(app.getSystemService(LocationManager::class.java))
        manager.setLocationEnabled(lat != null)
        for (provider in listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)) {
            manager.setProviderEnabled(provider, lat != null)
            if (lat != null) manager.setLastKnownLocation(provider, Location(provider).apply {
                latitude = lat; longitude = lon!!; time = System.currentTimeMillis(); accuracy = 10f
            })
        }
    }

    private fun open(intent: Intent, parent: Entry?, forResult: Boolean) {
        val name = intent.component?.className
        if (name == null || intent.component?.packageName != app.packageName) {
            outside += intent
            return
        }
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(name) as Class<out Activity>
        stack.lastOrNull()?.let { below ->
            below.controller.pause()
            val translucent = app.packageManager.getActivityInfo(intent.component!!, 0).themeResource.let { theme ->
                app.obtainStyledAttributes(theme, intArrayOf(android.R.attr.windowIsTranslucent)).run {
                    getBoolean(0, false).also { recycle() }
                }
            }
            if (!translucent) { below.controller.stop(); below.stopped = true }
        }
        stack += Entry(Robolectric.buildActivity(cls, intent).setup(), intent, parent, forResult)
        anyActivity = stack.last().activity
    }

    /** Follows what the app did: started activities, finished ones, results. True if anything changed. */
    private fun follow(): Boolean {
        var changed = false
        while (true) {
            val intent = shadowOf(app).nextStartedActivity ?: break
            // every start is logged on both lists; a request code of 0 or more asks for a result
            val forResult = anyActivity?.let { shadowOf(it).nextStartedActivityForResult }?.requestCode ?: -1
            open(intent, stack.lastOrNull(), forResult >= 0)
            changed = true
        }
        for (entry in stack.toList()) {
            if (!entry.activity.isFinishing && !entry.activity.isDestroyed) continue
            val top = entry === stack.last()
            if (entry.forResult && entry.parent != null && entry.parent in stack) {
                val shadow = shadowOf(entry.activity)
                shadowOf(entry.parent.activity).receiveResult(entry.intent, shadow.resultCode, shadow.resultIntent)
            }
            if (!entry.activity.isDestroyed) {
                if (!entry.stopped) entry.controller.pause().stop()
                entry.controller.destroy()
            }
            stack.remove(entry)
            if (top) stack.lastOrNull()?.let {
                if (it.stopped) { it.controller.restart(); it.stopped = false }
                it.controller.resume()
            }
            changed = true
        }
        return changed
    }

    /** Lets the app run for [millis]: the main looper's clock moves with real time, network threads work. */
    fun settle(millis: Long = pace): Device {
        val end = System.currentTimeMillis() + millis
        do step() while (System.currentTimeMillis() < end)
        return this
    }

    /** Runs until [done] holds, for at most [millis]; false if it never did. */
    fun until(millis: Long = 10_000, done: Device.() -> Boolean): Boolean {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            if (done()) return true
            step()
        }
        return done()
    }

    private var clock = System.currentTimeMillis()

    private fun step() {
        // the clock moves on by the real time since the last step, a second at most, so that a stall
        // (a long task, a GC) can't pass a whole timed popup between two looks at the screen; the
        // time a stall lost stays lost, or the next steps would run through it at a second each
        val now = System.currentTimeMillis()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((now - clock).coerceIn(1, 1000)))
        clock = now
        while (follow()) shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }

    /** The dialog on top, if one shows. */
    val dialog: Dialog? get() = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing }

    /** Every view of the current screen and the dialog over it. */
    private fun onScreen(): List<View> = listOfNotNull(current?.window?.decorView, dialog?.window?.decorView).flatMap { all(it) }

    /** Every shown view of the given id name, top-most last. */
    fun views(idName: String): List<View> {
        val id = app.resources.getIdentifier(idName, "id", app.packageName)
        require(id != 0) { "no id named $idName" }
        return onScreen().filter { it.id == id && it.isShown }
    }

    fun view(idName: String): View = views(idName).lastOrNull() ?: error("no view $idName shown on ${current?.javaClass?.simpleName}")

    fun tap(idName: String, index: Int = -1): Device {
        val found = views(idName)
        (if (index < 0) found.last() else found[index]).let { if (it.isEnabled) it.performClick() }
        return settle()
    }

    /** Taps the n-th link inside a text, as a finger on those words would. */
    fun link(idName: String, index: Int = 0): Device {
        val text = view(idName) as TextView
        (text.text as Spanned).getSpans(0, text.text.length, ClickableSpan::class.java)[index].onClick(text)
        return settle()
    }

    fun type(idName: String, text: String): Device {
        (view(idName) as EditText).setText(text)
        return settle()
    }

    /** Presses the back key [times] times, half a second apart. */
    fun back(times: Int = 1): Device {
        repeat(times) { n ->
            if (n > 0) settle(500)
            val target = dialog ?: current ?: return settle()
            for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) {
                val event = KeyEvent(action, KeyEvent.KEYCODE_BACK)
                if (target is Dialog) target.dispatchKeyEvent(event) else (target as Activity).dispatchKeyEvent(event)
            }
        }
        return settle()
    }

    /** Answers the last intent the app sent outside itself, as the other app would. */
    fun answer(resultCode: Int, data: Intent?): Device {
        val intent = outside.removeAt(outside.size - 1)
        shadowOf(current!!).receiveResult(intent, resultCode, data)
        return settle()
    }

    /**
     * The WeChat app's reply to the app's request, sent as WeChat sends it: through the SDK's
     * message channel to the app's wxapi entry activity ("WXEntryActivity" or "WXPayEntryActivity").
     */
    fun wechat(resp: BaseResp, entry: String): Device {
        outside.removeAll { it.component?.packageName == "com.tencent.mm" } // the request it answers
        MMessageActV2.send(app, MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            targetClassName = "${app.packageName}.wxapi.$entry"
            // the mark by which the SDK knows an intent comes from WeChat
            bundle = Bundle().also { resp.toBundle(it); it.putString("wx_token_key", "com.tencent.mm.openapi.token") }
        })
        return settle()
    }

    /** The map on the current screen. */
    fun map(): AMap = onScreen().filterIsInstance<MapView>().first().map

    /** A push from the push server, then the user's tap on its notification. */
    fun push(extras: String): Device {
        JPushInterface.pushNotification(app, app.getString(app.applicationInfo.labelRes), "新消息", extras)
        settle(500)
        shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.last().contentIntent.send()
        return settle()
    }

    fun popups(): List<BasePopupView> = onScreen().filterIsInstance<BasePopupView>().filter { it.isShown }

    /** Toasts shown since the last call. */
    fun toasts(): List<String> {
        val shown = shadowOf(app).shownToasts
        return shown.drop(toastsSeen).map { toastText(it) }.also { toastsSeen = shown.size }
    }

    private fun toastText(toast: Toast): String =
        toast.view?.let { view -> all(view).filterIsInstance<TextView>().joinToString(" ") { it.text } }
            ?: ReflectionHelpers.getField<CharSequence?>(toast, "mText")?.toString() ?: ""

    /** The texts a user sees, in screen order. */
    fun texts(): List<String> = onScreen()
        .filter { it is TextView && it.isShown && (it.text.isNotBlank() || it is EditText) }
        .map { (it as TextView).let { tv -> if (tv is EditText && tv.text.isEmpty()) "[${tv.hint ?: ""}]" else tv.text.toString() } }

    fun report(title: String) {
        println("== $title")
        println("activity: ${current?.javaClass?.name ?: "(none: the app has finished)"}")
        popups().forEach { println("popup: ${it.javaClass.name}") }
        dialog?.let { println("dialog: ${it.javaClass.name}") }
        toasts().forEach { println("toast: $it") }
        outside.forEach { println("outside the app: ${it.action ?: it.component?.flattenToShortString()} ${it.data ?: ""}") }
        onScreen().filterIsInstance<WebView>().forEach { println("page: ${shadowOf(it).lastLoadedUrl}") }
        println("texts: " + texts().joinToString(" | ") { it.replace('\n', ' ') })
    }

    /** Draws the current screen into a PNG (needs Robolectric's native graphics). */
    fun screenshot(file: File) {
        val decor = current?.window?.decorView ?: return
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        dialog?.window?.decorView?.let { it.draw(Canvas(bitmap)) }
        file.parentFile?.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen saved: $file")
    }

    fun finish() {
        for (entry in stack.asReversed()) runCatching { entry.controller.pause().stop().destroy() }
        stack.clear()
    }

    companion object {
        /**
         * One backend stand-in per process: the app's services are built once, from the first
         * Config.BASE_URL; each new Device starts it over from its seed.
         */
        private var last: Device? = null

        val shared: CatBackend by lazy { CatBackend.start().also { Config.BASE_URL = it.baseUrl.removeSuffix("/") } }

        /**
         * utilcode's SPUtils keeps each store it opened in a static map, over the whole test process:
         * this run opens its own stores afresh.
         */
        fun freshPreferences() = ReflectionHelpers.getStaticField<MutableMap<*, *>>(SPUtils::class.java, "SP_UTILS_MAP").clear()

        fun all(view: View): List<View> =
            if (view is ViewGroup) listOf(view) + (0 until view.childCount).flatMap { all(view.getChildAt(it)) } else listOf(view)
    }
}
