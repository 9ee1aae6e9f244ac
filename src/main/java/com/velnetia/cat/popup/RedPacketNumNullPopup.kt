/*
 * Shows a notice that the red packet count is used up. The user can close it with the back image,
 * and otherwise it closes by itself ten seconds after it appears.
 */
package com.velnetia.cat.popup

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import com.lxj.xpopup.core.CenterPopupView
import com.velnetia.cat.R

class RedPacketNumNullPopup(
    var activity: Activity
) : CenterPopupView(activity) {



    override fun onCreate() {
        super.onCreate()
        val imgBack:ImageView = findViewById(R.id.img_back)
        imgBack.setOnClickListener { dismiss() }
        var txtFull:TextView = findViewById(R.id.txt_get_num_full)
        // The text is set here, so it replaces whatever the layout holds.
        txtFull.text = activity.getString(R.string.redpacket_num_null)

    }

    override fun onShow() {
        super.onShow()
        // The 10000 ms timer starts in onShow, so it counts from when the popup becomes visible,
        // not from when it is built.
        delayDismiss(10000)
    }

    override fun getImplLayoutId(): Int {
        return R.layout.popup_get_num_full
    }
}
