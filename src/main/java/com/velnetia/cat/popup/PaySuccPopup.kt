/*
 * Payment success dialog that, when it closes, posts a SendRedPacketResultEvent carrying the new
 * red packet and finishes the host activity. The back image, the confirm button and a timer each
 * dismiss the popup and then run the same post-and-finish step.
 */
package com.velnetia.cat.popup

import android.annotation.SuppressLint
import android.app.Activity
import android.widget.Button
import android.widget.ImageView
import com.blankj.utilcode.util.BusUtils
import com.lxj.xpopup.core.CenterPopupView
import com.velnetia.cat.R
import com.velnetia.cat.event.SendRedPacketResultEvent
import com.velnetia.cat.model.bean.resp.ReceiveRedEnvelopesListResp

/**
 * Description: 支付成功页面的Popup
 */
@SuppressLint("ViewConstructor")
class PaySuccPopup(
        val activity: Activity,
        val newRedPacketInfo: ReceiveRedEnvelopesListResp.Red
) : CenterPopupView(activity) {

    override fun getImplLayoutId(): Int {
        return R.layout.popup_pay_succ
    }

    override fun onCreate() {
        findViewById<ImageView>(R.id.img_back).setOnClickListener {
            dismissWith {
                // The event is posted before finish so that subscribers elsewhere receive the new
                // red packet with the paySucc status.
                BusUtils.post(SendRedPacketResultEvent.SendRedPacketResultEventTag, SendRedPacketResultEvent(newRedPacketInfo, SendRedPacketResultEvent.paySucc))
                activity.finish()
            }
        }
        findViewById<Button>(R.id.btn_pay_succ).setOnClickListener {
            dismissWith {
                BusUtils.post(SendRedPacketResultEvent.SendRedPacketResultEventTag, SendRedPacketResultEvent(newRedPacketInfo, SendRedPacketResultEvent.paySucc))
                activity.finish()
            }
        }
        // The timer fires after 3 * 1000 = 3000 ms, so the page closes even when the user taps
        // nothing.
        delayDismissWith( 3 * 1000L) {
            BusUtils.post(SendRedPacketResultEvent.SendRedPacketResultEventTag, SendRedPacketResultEvent(newRedPacketInfo, SendRedPacketResultEvent.paySucc))
            activity.finish()
        }
    }
}
