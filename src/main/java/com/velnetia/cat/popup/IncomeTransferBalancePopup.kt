/*
 * Uses the red-packet layout to offer moving income into the balance. The avatar views are hidden
 * and the fixed image is shown. The open button asks the PersonViewModel to do the transfer and
 * then closes the popup. The back image only closes it.
 */
package com.velnetia.cat.popup

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.lxj.xpopup.core.CenterPopupView
import com.velnetia.cat.R
import com.velnetia.cat.view.CircleImage
import com.velnetia.cat.viewmodel.person.PersonViewModel

class IncomeTransferBalancePopup( var activity: Activity,var viewModel: PersonViewModel): CenterPopupView(activity){


    override fun onCreate() {
        super.onCreate()
        findViewById<ConstraintLayout>(R.id.cl_avatar).visibility = View.INVISIBLE
        findViewById<CircleImage>(R.id.img_avatar).visibility = View.INVISIBLE
        findViewById<TextView>(R.id.txt_user_name).visibility = View.INVISIBLE
        findViewById<ImageView>(R.id.img_lingcaimao).visibility = View.VISIBLE
        findViewById<Button>(R.id.btn_open_redpacket).setOnClickListener {
           // The popup closes straight after the call, without waiting for its outcome.
           viewModel.incomeTransferBalance()
            dismiss()
        }

        findViewById<ImageView>(R.id.img_back).setOnClickListener {
            dismiss()
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.popup_redpacket
    }
}
