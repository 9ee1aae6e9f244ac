/*
 * Shows a centered notice about how long the user must wait before watching another video, built
 * from needWaitTime in milliseconds, and closes itself three seconds after creation.
 */
package com.velnetia.cat.popup

import android.app.Activity
import android.widget.TextView
import com.lxj.xpopup.core.CenterPopupView
import com.velnetia.cat.R
import com.velnetia.cat.utils.StringUtils

/**
 * 冷却时间倒计时提示
 */
class CoolingTimeHintPopup(activity: Activity, var needWaitTime: Long) :
    CenterPopupView(activity) {

    override fun getImplLayoutId(): Int {
        return R.layout.popup_cooling_time_hint
    }

    override fun onCreate() {
        super.onCreate()
        val hour = needWaitTime / (1000 * 60 * 60)
        // Example: needWaitTime 125000 gives minute 2 and second 5, so the minute form is used;
        // 45000 gives minute 0, so only 45秒 is shown.
        val minute = needWaitTime / (1000 * 60) % 60
        val second = needWaitTime / 1000 % 60
        var str = ""
        //分钟不为0时显示分钟，否则只显示秒
        str = if (minute == 0L) {
            "${second}秒"
        } else {
            "${minute}分${StringUtils.supplementZero(2, second)}秒"
        }
        findViewById<TextView>(R.id.txt_cooling_time_hint).text = "不能频繁看视频，请于${str}后再试"
        delayDismiss(3000)
    }
}
