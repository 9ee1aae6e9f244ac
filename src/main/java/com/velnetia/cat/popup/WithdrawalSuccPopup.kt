/*
 * Shows a centered dialog saying the withdrawal application succeeded. Tapping the back image is
 * its only behavior, and it closes the dialog.
 */
package com.velnetia.cat.popup

import android.content.Context
import android.widget.ImageView

import com.lxj.xpopup.core.CenterPopupView
import com.velnetia.cat.R

/**
 *申请提现成功
 */
class WithdrawalSuccPopup(context: Context):CenterPopupView(context){
    override fun getImplLayoutId(): Int =R.layout.popup_withdrawal_succ

    override fun onCreate() {
        val img_back = findViewById<ImageView>(R.id.img_back)
        img_back.setOnClickListener {
            this.dismiss()
        }
    }
}
