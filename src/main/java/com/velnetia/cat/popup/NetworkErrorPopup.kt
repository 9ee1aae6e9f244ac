/*
 * Network error dialog whose two buttons act differently depending on the screen it is shown from.
 * The decline button opens MainActivity from the welcome screen, and otherwise finishes the host
 * activity or just dismisses. The agree button opens the system Settings and then exits the app,
 * finishes the activity or dismisses, chosen by the same two flags.
 */
package com.velnetia.cat.popup

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.provider.Settings
import android.widget.Button
import com.blankj.utilcode.util.AppUtils
import com.lxj.xpopup.core.CenterPopupView
import com.velnetia.cat.R
import com.velnetia.cat.activity.main.MainActivity

/**
 * Description: 网络异常弹窗
 */
@SuppressLint("ViewConstructor")
class NetworkErrorPopup(
        var activity: Activity,
        var isWelcomeActivity: Boolean,
        var finishActivity: Boolean
) : CenterPopupView(activity) {

    override fun getImplLayoutId(): Int {
        return R.layout.popup_network_error
    }

    override fun onCreate() {
        super.onCreate()
        val btnNot = findViewById<Button>(R.id.btn_not)

        btnNot.setOnClickListener {
            // isWelcomeActivity is checked first, so it wins when both flags are true, and the
            // dialog is not dismissed in that branch.
            when {
                isWelcomeActivity -> {
                    val intent = Intent(activity, MainActivity::class.java)
                    activity.startActivity(intent)
                }
                finishActivity -> {
                    activity.finish()
                }
                else -> {
                    dismiss()
                }
            }
        }

        val btnAgree = findViewById<Button>(R.id.btn_agree)
        btnAgree.setOnClickListener {
            val intent = Intent(Settings.ACTION_SETTINGS)
            activity.startActivity(intent)
            // Settings is launched before the exit or finish below, so the settings screen has
            // already been requested when the app or activity goes away.
            when {
                isWelcomeActivity -> {
                    AppUtils.exitApp()
                }
                finishActivity -> {
                    activity.finish()
                }
                else -> {
                    dismiss()
                }
            }
        }
    }
}
