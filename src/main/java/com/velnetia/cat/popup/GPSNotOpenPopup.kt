/*
 * Shows a centered popup asking the user to turn on location. Its button opens the system location
 * settings screen through the host activity, using request code openGPSResultCode, and then
 * dismisses.
 */
package com.velnetia.cat.popup

import android.app.Activity
import android.content.Intent
import android.provider.Settings
import android.widget.Button
import com.lxj.xpopup.core.CenterPopupView
import com.velnetia.cat.R
import com.velnetia.cat.config.TouTiaoADConfig

/**
 * 未打开GPS功能弹窗
 * */
class GPSNotOpenPopup(
    var activity: Activity
) :
    CenterPopupView(activity) {

    override fun getImplLayoutId(): Int {
        return R.layout.popup_gps_not_open
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<Button>(R.id.btn_open_gps_settings).setOnClickListener {
            val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
            // The activity starts the screen, so the result comes back to that activity, not to
            // this popup.
            activity.startActivityForResult(intent, TouTiaoADConfig.openGPSResultCode)
            dismiss()
        }
    }
}
