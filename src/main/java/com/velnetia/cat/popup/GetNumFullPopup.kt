/*
 * Shows a centered notice that claims are limited over a short time. The back image closes it at
 * once; otherwise it closes itself 10 seconds after being shown.
 */
package com.velnetia.cat.popup

import android.app.Activity
import android.widget.ImageView
import com.lxj.xpopup.core.CenterPopupView
import com.velnetia.cat.R

/**
 * 短时间领取次数限制提示
 * */
class GetNumFullPopup(
    var activity: Activity
) : CenterPopupView(activity) {

    override fun getImplLayoutId(): Int {
        return R.layout.popup_get_num_full
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<ImageView>(R.id.img_back).setOnClickListener {
            dismiss()
        }
    }

    override fun onShow() {
        super.onShow()
        delayDismiss(10000)
    }
}
