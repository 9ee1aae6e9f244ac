/*
 * Centered success popup whose back icon dismisses it and closes the host activity only after the
 * dismissal has finished.
 */
package com.velnetia.cat.popup

import android.app.Activity
import android.widget.ImageView
import com.lxj.xpopup.core.CenterPopupView
import com.velnetia.cat.R

/**
 * PS: 修改手机号成功Popup
 */
class ChangePhoneSuccPopup(val activity: Activity) : CenterPopupView(activity) {
    override fun onCreate() {
        findViewById<ImageView>(R.id.img_back).setOnClickListener{
            dismissWith{
                activity.finish()
            }
        }
    }

    override fun getImplLayoutId(): Int =R.layout.popup_change_phone_succ
}
