/*
 * Runs the Alipay authorization call on the worker thread started by AuthSignObserver. It then
 * hands the result map to the activity's handler as an SDK_AUTH_FLAG message, so the handler can
 * read it on the main thread.
 */
package com.velnetia.cat.activity.person

import android.os.Message
import android.util.Log
import com.alipay.sdk.app.AuthTask

internal class AuthRunnable(private val authInfo: String,private val activity: VerifiedNameActivity) : Runnable {
    override fun run() {
        val alipay = AuthTask(activity.activity)
        val result = alipay.authV2(authInfo, true)
        Log.i("msp", result.toString())

        // 将授权结果通知到主线程
        val msg = Message()
        msg.what = activity.SDK_AUTH_FLAG
        msg.obj = result
        activity.mHandler.sendMessage(msg)
    }
}
