/*
 * Shows a centered dialog from popup_token_expire whose only button sends the user back to the
 * login screen.
 */
package com.velnetia.cat.popup

import android.app.Activity
import android.widget.Button
import com.blankj.utilcode.util.ActivityUtils
import com.lxj.xpopup.core.CenterPopupView
import com.velnetia.cat.R
import com.velnetia.cat.activity.person.LoginActivity

class TokenExpiredPopup(var activity: Activity) : CenterPopupView(activity) {

    override fun onCreate() {
        super.onCreate()
        findViewById<Button>(R.id.btn_login_again).setOnClickListener {
            // Finishing every activity first leaves nothing behind LoginActivity to navigate back
            // to.
            ActivityUtils.finishAllActivities()
            ActivityUtils.startActivity(LoginActivity::class.java)
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.popup_token_expire
    }

}
