/*
 * Drives the payment countdown on the red packet detail screen. Each tick rewrites
 * txt_defray_countdown as minutes and seconds. On finish it relabels the audit result, swaps its
 * icon and hides the countdown along with the refund, browse, fail-reason, receiving, receiver
 * list, resend and waiting-payment views. millisInFuture and countDownInterval are passed straight
 * to CountDownTimer.
 */
package com.velnetia.cat.activity.main

import android.os.CountDownTimer
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.velnetia.cat.R
import com.velnetia.cat.utils.StringUtils

class PayCountDownTimer(
    private val activity: MyRedPacketDetailActivity, private val  refreshTimeMinute : Long , private val refreshTimeSecond : Long,
    millisInFuture: Long,
    countDownInterval: Long
) : CountDownTimer(
    millisInFuture, countDownInterval
) {
    /**
     * Views are looked up again on every call, and each result is used without a null check. The
     * activity's layout must contain every one of these ids, or this throws.
     */
    override fun onFinish() {
        val txtAuditResult = activity.findViewById<TextView>(R.id.txt_audit_result)
        txtAuditResult.text = "取消支付"
        val imgAuditResult = activity.findViewById<ImageView>(R.id.img_audit_result)
        imgAuditResult.setImageResource(R.mipmap.ic_wait_defray)
        val txtDefrayCountdown = activity.findViewById<TextView>(R.id.txt_defray_countdown)
        txtDefrayCountdown.visibility = View.GONE
        val clReturnRedpacketInfo = activity.findViewById<ConstraintLayout>(R.id.cl_return_redpacket_info)
        clReturnRedpacketInfo.visibility = View.GONE
        val clGetBrowseNum = activity.findViewById<ConstraintLayout>(R.id.cl_get_browse_num)
        clGetBrowseNum.visibility = View.GONE
        val txtAuditFailReason = activity.findViewById<TextView>(R.id.txt_audit_fail_reason)
        txtAuditFailReason.visibility = View.GONE
        val txtReceiveIng = activity.findViewById<TextView>(R.id.txt_receive_ing)
        txtReceiveIng.visibility = View.GONE
        val rcReceiveUser = activity.findViewById<RecyclerView>(R.id.rc_receive_user)
        rcReceiveUser.visibility = View.GONE
        val btnAgainSendRedpacket = activity.findViewById<Button>(R.id.btn_again_send_redpacket)
        btnAgainSendRedpacket.visibility = View.GONE
        val clWaitDefray = activity.findViewById<ConstraintLayout>(R.id.cl_wait_defray)
        clWaitDefray.visibility = View.GONE
        cancel()
    }

    override fun onTick(millisUntilFinished: Long) {
        // Worked example: 125,400 ms left gives totalTime 125 s by integer division, so minute is
        // 125 / 60 % 60 = 2 and second is 125 % 60 = 5.
        val totalTime =
            millisUntilFinished / 1000
        // The % 60 wraps durations of an hour or more: 3,660 s gives minute 1.
        val minute =
            totalTime / 60 % 60
        val second = totalTime % 60
        val txtDefrayCountdown = activity.findViewById<TextView>(R.id.txt_defray_countdown)
        txtDefrayCountdown.text =
            "(倒计时 $minute:$second)"

        // Each part is passed to StringUtils.supplementZero with 2 before it is shown.
        txtDefrayCountdown.text =
            "(倒计时 ${
                StringUtils.supplementZero(
                    2,
                    minute
                )
            }:${StringUtils.supplementZero(2, second)}秒)"

    }
}
