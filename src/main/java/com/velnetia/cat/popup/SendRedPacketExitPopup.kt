/*
 * Asks whether to leave the red packet sending screen. The back image only dismisses the popup,
 * and the exit button finishes the host activity.
 */
package com.velnetia.cat.popup

import android.app.Activity
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.lxj.xpopup.core.CenterPopupView
import com.velnetia.cat.R

class SendRedPacketExitPopup(
        val activity: Activity
        ,val isEditRedPacket : Boolean
) : CenterPopupView(activity) {

    override fun onCreate() {
        super.onCreate()
        val imgBack:ImageView = findViewById(R.id.img_back)
        imgBack.setOnClickListener {
            dismiss()
        }
        val btnExit :Button= findViewById(R.id.btn_exit)
        btnExit.setOnClickListener {
            activity.finish()
        }
        // In edit mode both texts are replaced with edit-specific wording; otherwise the layout's
        // own texts stay.
        if (isEditRedPacket){
            findViewById<TextView>(R.id.txt_cancel).text = "取消编辑"
            findViewById<TextView>(R.id.txt_exit_hint).text = "红包信息未编辑，是否确认取消"
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.popup_send_redpacket_exit
    }
}
