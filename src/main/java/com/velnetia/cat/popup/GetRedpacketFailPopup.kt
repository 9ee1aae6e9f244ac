/*
 * Shown when the user tries to leave while an ad countdown is running. Giving up finishes the host
 * activity outright. Choosing to wait closes the popup and resumes the countdown timer.
 */
package com.velnetia.cat.popup

import android.app.Activity
import android.view.animation.Animation
import android.widget.Button
import com.lxj.xpopup.core.CenterPopupView
import com.velnetia.cat.R
import com.velnetia.cat.utils.CustomCountDownTimer

/**
 * 广告惩罚提示正在广告时关闭窗口显示
 *
 */
class GetRedpacketFailPopup( val activity: Activity, val watchADCountDownTimer: CustomCountDownTimer): CenterPopupView(activity){
     /**
      * Only the secondary constructor assigns this. Reading it on an instance built with the
      * primary constructor throws UninitializedPropertyAccessException.
      */
     lateinit var translateAnimation: Animation
    constructor(activity: Activity, watchADCountDownTimer: CustomCountDownTimer, translateAnimation:Animation):this(activity, watchADCountDownTimer){
        this.translateAnimation = translateAnimation
    }

    override fun onCreate() {

        //放弃领取红包
        findViewById<Button>(R.id.btn_give_up).setOnClickListener{
            activity.finish()
        }


        //继续观看广告
        findViewById<Button>(R.id.btn_wait).setOnClickListener{

            // The timer resumes only after the dismiss has finished, so the countdown restarts
            // once the popup is off screen.
            dismissWith {
                watchADCountDownTimer.resume()
            }

        }
    }




    override fun getImplLayoutId(): Int {
        return R.layout.popup_get_redpacket_fail
    }
}
