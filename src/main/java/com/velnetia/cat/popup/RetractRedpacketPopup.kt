/*
 * Asks the user to confirm retracting a red packet. Confirm passes redPacketId to
 * viewModel.retract, and cancel dismisses.
 */
package com.velnetia.cat.popup

import android.app.Activity
import android.widget.Button
import com.lxj.xpopup.core.CenterPopupView
import com.velnetia.cat.R
import com.velnetia.cat.viewmodel.main.MainViewModel

/**
 * 红包撤回
 */
class RetractRedpacketPopup(
    var activity: Activity
    , var redPacketId: Long
    ,var viewModel : MainViewModel
) : CenterPopupView(activity) {



    override fun onCreate() {
        // This handler does not dismiss, so the popup stays open after retract is called.
        findViewById<Button>(R.id.btn_confirm_retract).setOnClickListener {
            viewModel.retract(redPacketId)
        }

        findViewById<Button>(R.id.btn_cancel_retract).setOnClickListener {
            dismiss()
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.popup_retract_redpacket
    }
}
