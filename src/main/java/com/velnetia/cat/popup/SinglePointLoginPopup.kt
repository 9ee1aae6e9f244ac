/*
 * Shown when the session has to log in again. Its only button removes the push alias, finishes
 * every activity and opens LoginActivity.
 */
package com.velnetia.cat.popup

import android.app.Activity
import android.widget.Button
import cn.jpush.android.api.JPushInterface
import com.blankj.utilcode.util.ActivityUtils
import com.lxj.xpopup.core.CenterPopupView
import com.velnetia.cat.R
import com.velnetia.cat.activity.person.LoginActivity

/**
 * 单点登录
 */
class SinglePointLoginPopup(var activity: Activity)
    : CenterPopupView(activity) {

    override fun onCreate() {
        super.onCreate()
        findViewById<Button>(R.id.btn_login_again).setOnClickListener {
            // The sequence number 1 identifies this alias operation in JPush's callback.
            JPushInterface.deleteAlias(activity, 1)
            ActivityUtils.finishAllActivities()
            // This starts without an explicit activity context, after all activities have been
            // finished.
            ActivityUtils.startActivity(LoginActivity::class.java)

        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.popup_sing_point_login
    }
}
