/*
 * Asks the user whether to watch a video ad to earn more count, showing how many views remain in
 * lookNum. The confirm button runs its checks in a fixed order: the isDisplay flag stored under
 * "userAuthInfo", then the remainingNum cap, then the remaining views in lookNum, then the
 * cooldown held in lookAdvertisingTime. The first check that fails shows a toast and leaves the
 * popup open. Only when every check passes does it send the Look request through the view model
 * and close. All the constructor values are fixed when the popup is built.
 */
package com.velnetia.cat.popup

import android.app.Activity
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.TimeUtils
import com.lxj.xpopup.core.CenterPopupView
import com.velnetia.cat.R
import com.velnetia.cat.model.bean.req.LookReq
import com.velnetia.cat.model.repository.MainRepository
import com.velnetia.cat.utils.StringUtils
import com.velnetia.cat.utils.ToastUtils
import com.velnetia.cat.viewmodel.main.MainViewModel

/**
 * 说明：提示用户是否要观看广告
 *
 */
class GetNumPopupHint( var activity: Activity,var viewModel: MainViewModel,var lookNum:Int,var remainingNum:Int, var lookAdvertisingTime:Long): CenterPopupView(activity){

    override fun onCreate() {
        super.onCreate()
        findViewById<ImageView>(R.id.img_back).setOnClickListener {
            dismiss()
        }

        val txt_get_num_hint2 = findViewById<TextView>(R.id.txt_get_num_hint2)
        // The hint is the two string resources with lookNum between them, so a lookNum of 3 reads
        // as the hint text, then 3, then the unit text.
        txt_get_num_hint2.text = activity.getString(R.string.get_num_hint2)+lookNum+activity.getString(R.string.get_num_ci)

        findViewById<Button>(R.id.btn_get_num).setOnClickListener {

            // If the flag was never stored, the default of false applies, so the feature stays
            // blocked.
            var isDisplay = SPUtils.getInstance("userAuthInfo").getBoolean("isDisplay", false)
            if (!isDisplay) {//在审核中
                ToastUtils.showShort("获取数量功能正在开发中，敬请期待")
                return@setOnClickListener
            }

            // A remainingNum of 5 or more stops here, before the view count or the cooldown is
            // checked.
            if(remainingNum>=5){
                ToastUtils.showShort("次数已满，快去领取红包吧。")
                return@setOnClickListener
            }
            if(lookNum<=0){
                ToastUtils.showShort("观看视频次数用完了，明天再来吧。")
                return@setOnClickListener
            }

            // The 2000 ms margin treats a cooldown that ends within the next two seconds as
            // already over. For example, 1500 ms left lets the request go through.
            if(lookAdvertisingTime> TimeUtils.getNowMills()+2*1000){
                // Worked example: 125000 ms left gives seconds 125, minutes 2 and second 5,
                // shown with a minutes part. Under one minute only the seconds are shown.
                val millis = lookAdvertisingTime- TimeUtils.getNowMills()
                val seconds = millis / 1000
                val hours = seconds / 3600
                val minutes = seconds / 60 % 60
                val second = seconds % 60
                var timeStr = ""
                if(minutes!=0L){
                    timeStr =
                        minutes.toString() +"分"+ StringUtils.supplementZero(2, second) + "秒"
                }else{
                    timeStr =
                        second.toString() + "秒"
                }

                ToastUtils.showLong("不能频繁观看视频，请等待${timeStr}之后重试")
                return@setOnClickListener
            }

            //看视频接口
            viewModel.Look( MainRepository.assembleRequestBody(  LookReq("Pangolin",0)))

            // The popup closes as soon as the request is issued, without waiting for its result.
            dismiss()
        }
    }


    override fun getImplLayoutId(): Int {
        return R.layout.popup_get_num_hint
    }
}
