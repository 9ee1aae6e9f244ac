/*
 * Shows a centered XPopup dialog confirming that income was moved into the balance. The amount
 * passed to the constructor is written into the layout once in onCreate, and the back image only
 * dismisses the dialog.
 */
package com.velnetia.cat.popup

import android.annotation.SuppressLint
import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import com.lxj.xpopup.core.CenterPopupView
import com.velnetia.cat.R

/**
 * Description: 转入余额后，收益划转余额到账提醒
 */
@SuppressLint("ViewConstructor")
class IncomeTransferBalanceSuccPopup(
        var activity: Activity,
        var incomeTransferBalanceAmount: Double
) : CenterPopupView(activity) {

    override fun getImplLayoutId(): Int {
        return R.layout.popup_income_transfer_balance_succ
    }

    override fun onCreate() {
        super.onCreate()
        val txtGetRedPacketMoney = findViewById<TextView>(R.id.txt_get_redpacket_money)
        // The amount gets a plus sign and two decimals, so 12.5 is shown as "+12.50元".
        val amount = "+" + String.format("%.2f", incomeTransferBalanceAmount) + "元"
        txtGetRedPacketMoney.text = amount
        val imgBack = findViewById<ImageView>(R.id.img_back)
        imgBack.setOnClickListener { dismiss() }
    }
}
