/*
 * Receives JPush broadcasts and picks what to do from the intent action. Every action logs what
 * arrived. Notification taps read a type and an id from the JSON extra and open the red packet
 * detail screen or the withdrawal detail screen. When that JSON can't be read, the app opens the
 * welcome screen with the push extras. Any exception inside onReceive is caught and logged, so a
 * malformed push never crashes the receiver.
 */
package com.velnetia.cat.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import com.blankj.utilcode.util.LogUtils
import com.velnetia.cat.activity.WelcomeActivity
import com.velnetia.cat.activity.main.MyRedPacketDetailActivity
import com.velnetia.cat.activity.person.MoneyWithdrawalDetailActivity

import org.json.JSONException
import org.json.JSONObject

class MyReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        try {
            val bundle = intent.extras
            // Missing extras make the !! throw NullPointerException. The catch below logs it, and
            // nothing else runs for that broadcast.
            LogUtils.d("[MyReceiver] onReceive - " + intent.action + ", extras: " + printBundle(bundle!!))
            when (intent.action) {
                "cn.jpush.android.intent.REGISTRATION" -> {
                    LogUtils.d("[MyReceiver] 接收Registration Id : " + bundle.getString("cn.jpush.android.REGISTRATION_ID"))
                }
                "cn.jpush.android.intent.MESSAGE_RECEIVED" -> {
                    LogUtils.d("[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"))
                    processCustomMessage(context, bundle)
                }
                "cn.jpush.android.intent.NOTIFICATION_RECEIVED" -> {
                    LogUtils.d("[MyReceiver] 接收到推送下来的通知")
                    // getInt returns 0 when the ID key is absent.
                    val notificationId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID")
                    LogUtils.d("[MyReceiver] 接收到推送下来的通知的ID: $notificationId")
                    receivingNotification(context, bundle)
                }
                "cn.jpush.android.intent.NOTIFICATION_OPENED" -> {
                    LogUtils.d("[MyReceiver] 用户点击打开了通知")
                    openNotification(context, bundle)
                }
                "cn.jpush.android.intent.CONNECTION" -> {
                    // Reads from the intent itself, defaulting to false when the extra is missing.
                    val connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false)
                    LogUtils.d("[MyReceiver]" + intent.action + " connected state change to " + connected)
                }
                else -> {
                    LogUtils.d("[MyReceiver] Unhandled intent - " + intent.action)
                }
            }
        } catch (e: Exception) {
            LogUtils.e("[MyReceiver]", e)
        }
    }

    // 打印所有的 intent extra 数据
    private fun printBundle(bundle: Bundle): String {
        val sb = StringBuilder()
        for (key in bundle.keySet()) {
            if (key == "cn.jpush.android.NOTIFICATION_ID") {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key))
            } else if (key == "cn.jpush.android.CONNECTION_CHANGE") {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key))
            } else if (key == "cn.jpush.android.EXTRA") {
                if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                    LogUtils.d("This message has no Extra data")
                    // An empty or missing extra adds nothing to the output and moves on to the
                    // next key.
                    continue
                }
                try {
                    val json = JSONObject(bundle.getString("cn.jpush.android.EXTRA"))
                    val jsonKeys: Iterator<String> = json.keys()
                    while (jsonKeys.hasNext()) {
                        val myKey = jsonKeys.next()
                        sb.append("\nkey:" + key + ", value: [" + myKey + " - " + json.optString(myKey) + "]")
                    }
                } catch (e: JSONException) {
                    LogUtils.d("Get message extra JSON error!")
                }
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle[key])
            }
        }
        return sb.toString()
    }

    private fun processCustomMessage(context: Context, bundle: Bundle) {
    }


    private fun receivingNotification(context: Context, bundle: Bundle) {
        LogUtils.d(" title : " + bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE"))
        LogUtils.d("message : " + bundle.getString("cn.jpush.android.ALERT"))
        LogUtils.d("extras : " + bundle.getString("cn.jpush.android.EXTRA"))
    }


    /**
     * Both lookups must succeed before anything is opened. If either fails, the welcome screen
     * opens instead. A type other than "1" or "2" opens nothing.
     */
    private fun openNotification(context: Context, bundle: Bundle) {

        val readpackField = bundle.getString("cn.jpush.android.EXTRA")
        var type="0"

        try {
             // optString returns an empty string for a missing key instead of throwing, so only a
             // failure to parse the JSON falls back here.
             type = JSONObject(readpackField).optString("readpack_type")

        } catch (e: Exception) {
            LogUtils.w("消息附加字段没有type", e)
            startWelcomeActivity(context,bundle)
            return
        }
        var id:Long=0
        try {
            // A missing or non-numeric readpack_id gives an empty or bad string. toLong then
            // throws NumberFormatException, which sends the user to the welcome screen.
            id = JSONObject(readpackField).optString("readpack_id").toLong()

        } catch (e: Exception) {
            LogUtils.w("消息附加字段没有ID", e)
            startWelcomeActivity(context,bundle)
            return
        }

        when(type){
            "1" ->{
                val intent = Intent(context,MyRedPacketDetailActivity::class.java)
                intent.putExtra("redPacketId",id)
                // NEW_TASK is needed because the receiver's context is not an activity.
                intent.flags=Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            }
            "2" ->{
                val intent = Intent(context, MoneyWithdrawalDetailActivity::class.java)
                intent.putExtra("applyId",id)
                intent.flags=Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            }

        }

    }

    /**
     * Passes all push extras on to the welcome screen. CLEAR_TOP removes any activities above an
     * existing welcome screen in its task.
     */
    fun startWelcomeActivity(context: Context,bundle: Bundle){
        val msgIntent = Intent(context, WelcomeActivity::class.java)
        msgIntent.putExtras(bundle)
        msgIntent.flags=Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(msgIntent)
    }
}
