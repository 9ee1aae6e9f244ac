/*
 * Centered popup that shows the ad agreement layout and closes itself when the back icon is
 * tapped.
 */
package com.velnetia.cat.popup

import android.content.Context
import android.widget.ImageView
import com.lxj.xpopup.core.CenterPopupView
import com.velnetia.cat.R

/**
 * PS:查看广告协议 Popup
 */
class CheckAdAgreementPopup(context: Context) : CenterPopupView(context) {

    override fun onCreate() {
        findViewById<ImageView>(R.id.img_back).setOnClickListener {
            dismiss()
        }
    }

    override fun getImplLayoutId(): Int =R.layout.popup_check_ad_agreement

}
