// Stand-in for JPush's Android SDK service types (cn.jpush.android.service): the push service can't
// be had here (see ../api/JPushInterface.kt). The app declares subclasses of these in its manifest;
// the stand-in delivers pushes to the app's own receiver as broadcasts, so these have nothing to do.
package cn.jpush.android.service

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.IBinder

abstract class JPushMessageReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {}
}

abstract class JCommonService : Service() {
    override fun onBind(intent: Intent): IBinder? = null
}
