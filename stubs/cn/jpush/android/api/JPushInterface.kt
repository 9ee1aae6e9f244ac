// Stand-in for JPush's Android SDK (cn.jpush.android.api): the push service and its servers can't
// be had here (and the SDK is not served). It keeps the registration id (made on this device at
// the first init) and the alias in SharedPreferences, and delivers a push the way the real SDK
// hands it to the app: as its broadcasts, sent to this package with the package as category.
// For tests and launchers, standing in for the push server:
//   pushNotification(context, title, alert, extras[, alias]) posts a status-bar notification and
//     broadcasts ACTION_NOTIFICATION_RECEIVED; tapping it (its contentIntent) broadcasts
//     ACTION_NOTIFICATION_OPENED with the same extras (EXTRA_EXTRA is the extras JSON);
//   pushMessage(context, message, extras[, alias]) broadcasts ACTION_MESSAGE_RECEIVED.
// A push sent to an alias reaches the device only while that alias is set.
package cn.jpush.android.api

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import java.util.UUID

object JPushInterface {
    const val ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION"
    const val ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED"
    const val ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED"
    const val ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED"
    const val EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID"
    const val EXTRA_MESSAGE = "cn.jpush.android.MESSAGE"
    const val EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID"
    const val EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE"
    const val EXTRA_ALERT = "cn.jpush.android.ALERT"
    const val EXTRA_EXTRA = "cn.jpush.android.EXTRA"

    private var debug = false
    private var nextNotificationId = 1

    private fun prefs(context: Context) = context.applicationContext.getSharedPreferences("jpush", Context.MODE_PRIVATE)

    fun setDebugMode(debug: Boolean) {
        this.debug = debug
    }

    /** Registers this device once: the new registration id is kept and broadcast. */
    fun init(context: Context) {
        if (getRegistrationID(context).isNotEmpty()) return
        val id = UUID.randomUUID().toString().replace("-", "").take(19)
        prefs(context).edit().putString("registrationId", id).apply()
        if (debug) Log.d("JPush", "registered: $id")
        send(context, ACTION_REGISTRATION_ID, Bundle().apply { putString(EXTRA_REGISTRATION_ID, id) })
    }

    fun getRegistrationID(context: Context): String = prefs(context).getString("registrationId", "")!!

    fun setAlias(context: Context, sequence: Int, alias: String) {
        prefs(context).edit().putString("alias", alias).apply()
    }

    fun deleteAlias(context: Context, sequence: Int) {
        prefs(context).edit().remove("alias").apply()
    }

    fun pushNotification(context: Context, title: String, alert: String, extras: String, alias: String? = null): Boolean {
        if (!reaches(context, alias)) return false
        val id = nextNotificationId++
        val bundle = Bundle().apply {
            putInt(EXTRA_NOTIFICATION_ID, id)
            putString(EXTRA_NOTIFICATION_TITLE, title)
            putString(EXTRA_ALERT, alert)
            putString(EXTRA_EXTRA, extras)
        }
        val opened = intent(context, ACTION_NOTIFICATION_OPENED, bundle)
        val tap = PendingIntent.getBroadcast(context, id, opened, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val builder = if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(NotificationChannel("jpush", "Push", NotificationManager.IMPORTANCE_DEFAULT))
            Notification.Builder(context, "jpush")
        } else @Suppress("DEPRECATION") Notification.Builder(context)
        val icon = context.applicationInfo.icon.takeIf { it != 0 } ?: android.R.drawable.sym_def_app_icon
        manager.notify(id, builder.setSmallIcon(icon).setContentTitle(title).setContentText(alert)
            .setContentIntent(tap).setAutoCancel(true).build())
        send(context, ACTION_NOTIFICATION_RECEIVED, bundle)
        return true
    }

    fun pushMessage(context: Context, message: String, extras: String, alias: String? = null): Boolean {
        if (!reaches(context, alias)) return false
        send(context, ACTION_MESSAGE_RECEIVED, Bundle().apply { putString(EXTRA_MESSAGE, message); putString(EXTRA_EXTRA, extras) })
        return true
    }

    private fun reaches(context: Context, alias: String?) =
        getRegistrationID(context).isNotEmpty() && (alias == null || alias == prefs(context).getString("alias", null))

    private fun intent(context: Context, action: String, extras: Bundle) =
        Intent(action).setPackage(context.packageName).addCategory(context.packageName).putExtras(extras)

    private fun send(context: Context, action: String, extras: Bundle) = context.sendBroadcast(intent(context, action, extras))
}
