/*
 * Drives MainActivity's red packet refresh countdown. Each tick writes the remaining minutes and
 * seconds into two text views and saves them, with the current time, to userAuthInfoSP. On finish
 * it marks the refresh as done. If the app is in the foreground, it requests the home page for the
 * activity's city and location. After two seconds on the main thread it asks the activity to start
 * the next countdown.
 */
package com.velnetia.cat.activity.main

import android.os.CountDownTimer
import android.widget.TextView

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.TimeUtils
import com.velnetia.cat.R
import com.velnetia.cat.model.bean.req.HomePageReq
import com.velnetia.cat.model.repository.MainRepository
import com.velnetia.cat.utils.StringUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class RefreshCountDownTimer(
        private var activity: MainActivity,
        private var refreshTimeMinute: Long,
        private var refreshTimeSecond: Long,
        millisInFuture: Long,
        countDownInterval: Long
    ) : CountDownTimer(millisInFuture, countDownInterval) {
        override fun onFinish() {
            activity.refreshTimeFinish = true
            // Set to true exactly when the home page request below is skipped because the app is
            // not in the foreground.
            activity.appInBackgroundAndRefreshCountDownTimerFinish = !(AppUtils.isAppForeground())
            if (AppUtils.isAppForeground()) {
                // Falls back to the stored city only when the activity's city is null or empty.
                if (activity.city.isNullOrEmpty()) {
                    activity.city = activity.userAuthInfoSP.getString("city")
                }
                activity.viewModel.getHomePage(
                    MainRepository.assembleRequestBody(
                        HomePageReq(
                            activity.city,
                            activity.latitude,
                            activity.longitude
                        )
                    )
                )
            }
            cancel()

            // restart the countdown on the main thread after a short pause
            GlobalScope.launch(Dispatchers.Main) {
                delay(2000)
                // Passes serverRefreshTimeMinute less one when it is positive, plus 60; for
                // example, 5 gives (4, 60), while 0 gives (0, 60).
                activity.startRefreshCountDownTimer((if (activity.serverRefreshTimeMinute > 0) activity.serverRefreshTimeMinute - 1 else activity.serverRefreshTimeMinute).toLong(), 60)
            }

        }

        override fun onTick(millisUntilFinished: Long) {
            // millisUntilFinished 毫秒

            //化成 hour*60*60*1000 + minute*60*1000 + second*1000 = millisUntilFinished毫秒
            var second = millisUntilFinished / 1000 // total second

            //因为 second%60 是可以得到秒(60s进1min)
            second = second % 60

            //总秒数除以60得到总分钟数，再对60取余得到一小时之内的分钟
            var minute = millisUntilFinished / 1000 / 60
            // For example, 125500 ms gives 125 s, so second is 5 and minute is 2; minutes are
            // taken modulo 60, so a whole hour drops out of the display.
            minute = minute % 60
            // int hour = (int)mss/3600 也就是说一天之内有多少小时
            var hour =  millisUntilFinished / 1000 / 3600
            activity.findViewById<TextView>(R.id.txt_refresh_redpacket_time_minute).text = StringUtils.supplementZero(2, minute).toString()
            activity.findViewById<TextView>(R.id.txt_refresh_redpacket_time_second).text = StringUtils.supplementZero(2, second).toString()
            // Saved on every tick, so the stored values are always the latest remaining time, with
            // the moment it was recorded.
            activity.userAuthInfoSP.put("refreshTimeMinute", minute)
            activity.userAuthInfoSP.put("refreshTimeSecond", second)
            activity.userAuthInfoSP.put("refreshTime", TimeUtils.getNowMills())
        }
    }
