/*
 * Shows a centered popup built from the friend-invitation confirmation layout; tapping its back
 * image dismisses it, and the submit button has an empty click handler.
 */
package com.velnetia.cat.popup

import android.app.Activity
import android.widget.Button
import android.widget.ImageView
import com.lxj.xpopup.core.CenterPopupView
import com.velnetia.cat.R

/**
 * 确认好友邀请弹窗
 */
class ConfirmInvitationFreindPopup(var activity: Activity) : CenterPopupView(activity) {

    override fun getImplLayoutId(): Int {
        return R.layout.popup_confirm_invitation_friend
    }

    override fun onCreate() {
        // Dismissing only closes the popup; the host activity stays open.
        findViewById<ImageView>(R.id.img_back).setOnClickListener {
            dismiss()
        }
        findViewById<Button>(R.id.btn_submit_invitation_code).setOnClickListener {

        }
    }

}
