/*
 * Centered popup with two choices: close itself, or close first and then open the real-name
 * verification screen.
 */
package com.velnetia.cat.popup

import android.app.Activity
import android.content.Intent
import android.widget.Button
import android.widget.ImageView
import com.lxj.xpopup.core.CenterPopupView
import com.velnetia.cat.R
import com.velnetia.cat.activity.person.VerifiedNameActivity

class AliPayNotCertifiedPopup(var activity: Activity) : CenterPopupView(activity) {
    override fun onCreate() {
        findViewById<ImageView>(R.id.img_back).setOnClickListener {
            dismiss()
        }
        findViewById<Button>(R.id.btn_alipay_certified).setOnClickListener {
            // The activity starts inside the dismissWith callback, so it launches only after the
            // popup has finished closing.
            dismissWith {
                val intent = Intent(activity, VerifiedNameActivity::class.java)
                intent.putExtra("isCertifiedName",false)
                activity.startActivity(intent)
            }
        }
    }

    /**
     * Supplies the layout that holds img_back and btn_alipay_certified, which onCreate looks up.
     */
    override fun getImplLayoutId(): Int {
        return R.layout.popup_alipay_not_certified
    }
}
