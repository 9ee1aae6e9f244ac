/*
 * Counts down to the next red packet. While the original packet number is below 5, each tick shows
 * mm:ss in the countdown label. On finish it adds one to the displayed remaining count, hides the
 * label and requests the next cooling time. numCountDownTimerFinish is false during ticks and true
 * once the countdown has finished.
 */
package com.velnetia.cat.activity.main

import android.os.CountDownTimer
import android.view.View
import android.widget.TextView
import com.yy.mobile.rollingtextview.RollingTextView
import com.velnetia.cat.R
import com.velnetia.cat.utils.StringUtils

class NumCountDownTimer(
    private val activity: MainActivity,
    private val redPacketRefreshTime: Int,
    millisInFuture: Long,
    countDownInterval: Long
) : CountDownTimer(millisInFuture, countDownInterval) {

    override fun onFinish() {
        if (activity.getRedPacketOriginalNum < 5) {
            activity.findViewById<TextView>(R.id.txt_countdown).visibility = View.VISIBLE
        } else {
            activity.findViewById<TextView>(R.id.txt_countdown).visibility = View.GONE
        }
        activity.numCountDownTimerFinish = true
        // The display text is the source for the increment, e.g. 3 becomes 4.
        val remainingNum = activity.findViewById<RollingTextView>(R.id.txt_remaining_num).text.toString()
            .toInt()
        activity.findViewById<RollingTextView>(R.id.txt_remaining_num).setText(
            (remainingNum + 1).toString()
        )
        // This hides the label regardless of the check above.
        activity.findViewById<TextView>(R.id.txt_countdown).visibility = View.GONE
        this.cancel()
        /** 重新获取冷却时间 */
        activity.viewModel.getCoolingTime()
    }

    override fun onTick(millisUntilFinished: Long) {
        // e.g. 125000 ms gives 125 s, minute 2 and second 5, shown as (02:05); whole hours drop
        // out of the minute through % 60.
        var lastTime = millisUntilFinished / 1000
        val hour = lastTime / (60 * 60)
        val minute = lastTime / 60 % 60
        val second = lastTime % 60
        if (activity.getRedPacketOriginalNum < 5) {
            activity.findViewById<TextView>(R.id.txt_countdown).visibility = View.VISIBLE
        } else {
            activity.findViewById<TextView>(R.id.txt_countdown).visibility = View.GONE
            // At 5 or more original packets the timer stops early, so onFinish never runs and no
            // packet is added.
            this.cancel()
        }
        activity.findViewById<TextView>(R.id.txt_countdown).text =
            "(" + StringUtils.supplementZero(
                2,
                minute
            ) + ":" + StringUtils.supplementZero(2, second) + ")"
        activity.numCountDownTimerFinish = false
    }
}
