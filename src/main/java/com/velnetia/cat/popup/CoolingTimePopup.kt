/*
 * Shows a countdown to lookAdvertisingTime, an epoch-millisecond moment compared with
 * TimeUtils.getNowMills. When the countdown ends, it sends a Look request through the view model
 * and dismisses. The give-up button cancels the timer and finishes the host activity, returning
 * the packet ids under getRedParketResultCode. The timer is kept in a field so that onDismiss can
 * cancel it.
 */
package com.velnetia.cat.popup

import android.app.Activity
import android.content.Intent
import android.os.CountDownTimer
import android.widget.Button
import android.widget.TextView
import com.blankj.utilcode.util.TimeUtils
import com.lxj.xpopup.core.CenterPopupView
import com.velnetia.cat.R
import com.velnetia.cat.config.TouTiaoADConfig
import com.velnetia.cat.model.bean.req.LookReq
import com.velnetia.cat.model.repository.MainRepository
import com.velnetia.cat.utils.StringUtils
import com.velnetia.cat.viewmodel.main.MainViewModel

/**
 * 红包冷却时间弹窗
 */
class CoolingTimePopup(
    var activity: Activity,
    amount: Double,
    var viewModel: MainViewModel,
    var lookAdvertisingTime: Long,
    var markerId: String,
    var redPackId: Long
) : CenterPopupView(activity) {

    /**
     * Set in onShow and null before the first show.
     */
    private var refreshCountDownTimer: CountDownTimer? = null

    override fun getImplLayoutId(): Int {
        return R.layout.popup_cooling_time
    }

    override fun onShow() {
        // The duration is the time left plus 5 ms, with one tick per second. For example,
        // lookAdvertisingTime 90000 ms ahead of now runs about 90 s. A duration of zero or less
        // makes CountDownTimer call onFinish as soon as it starts.
        val refreshCountDownTimer = object : CountDownTimer(
            (lookAdvertisingTime - TimeUtils.getNowMills() + 5), 1000
        ) {
            override fun onFinish() {
                // The request body wraps a LookReq with the fixed source "Pangolin" and value 1,
                // the same request that GetDoubleRedpacketResultPopup sends.
                viewModel.Look(
                    MainRepository.assembleRequestBody(
                        LookReq(
                            "Pangolin",
                            1
                        )
                    )
                )
                dismiss()
            }

            override fun onTick(millisUntilFinished: Long) {
                val hour = millisUntilFinished / (1000 * 60 * 60)
                // Only minutes and seconds reach the label; for example, 75000 ms left gives
                // minute 1 and second 15, each passed through supplementZero with width 2.
                val minute = millisUntilFinished / (1000 * 60) % 60
                val second = millisUntilFinished / 1000 % 60
                findViewById<TextView>(R.id.txt_wait_time2).text =
                    "${activity.getString(R.string.double_redpacket_cooling_time)} ${StringUtils.supplementZero(
                        2,
                        minute
                    )}:${StringUtils.supplementZero(2, second)}"
            }
        }
        this.refreshCountDownTimer = refreshCountDownTimer
        refreshCountDownTimer.start()

        // Giving up ends the whole host activity, not just the popup, and hands redPackId,
        // markerId and countDownTimeFinish back to its caller.
        findViewById<Button>(R.id.btn_give_up).setOnClickListener {
            refreshCountDownTimer.cancel()
            //放弃等待，返回结果并结束页面
            val intent = Intent()
            intent.putExtra("redPackId", redPackId)
            intent.putExtra("markerId", markerId)
            intent.putExtra("countDownTimeFinish", true)
            activity.setResult(TouTiaoADConfig.getRedParketResultCode, intent)
            activity.finish()
        }
    }

    override fun onDismiss() {
        super.onDismiss()
        // However the popup closes, its countdown ends with it; the next show starts a new one.
        refreshCountDownTimer?.cancel()
    }

}
