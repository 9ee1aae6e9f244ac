/*
 * Shows how many ad-video views are left and, when the get-number button is tapped, runs guards in
 * a fixed order before asking for a view. The guards are the stored "isDisplay" flag, a remaining
 * count of 5 or more, lookNum at zero or below, and a cooldown deadline still ahead. Each failed
 * guard shows a toast and leaves the popup open. Only when all guards pass does it call
 * viewModel.Look and dismiss.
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
 * 获取红包次数
 */
class RedPacketNumNotEnoughPopup(
    var activity: Activity
    , var lookNum: Int
    , var viewModel: MainViewModel
    , var remainingNum: Int
    , var lookAdvertisingTime: Long
) : CenterPopupView(activity) {


    override fun onCreate() {
        super.onCreate()
        val txtNumHint = findViewById<TextView>(R.id.txt_get_num_hint2)
        // The hint puts lookNum between two string resources.
        txtNumHint.text = "${activity.getString(R.string.get_num_hint2)}$lookNum${activity.getString(
            R.string.get_num_ci)}"

        val btnBack = findViewById<ImageView>(R.id.img_back)
        btnBack.setOnClickListener { dismiss() }

        val btnGetNum = findViewById<Button>(R.id.btn_get_num)
        btnGetNum.setOnClickListener {
            val isDisplay = SPUtils.getInstance("userAuthInfo").getBoolean("isDisplay", false)
            if (!isDisplay) {
                ToastUtils.showShort("获取次数功能正在开发中，敬请期待")
                return@setOnClickListener
            }
            if (remainingNum >= 5) {
                ToastUtils.showShort("次数已满，快去领取红包吧。")
                return@setOnClickListener
            }
            if (lookNum <= 0) {
                ToastUtils.showShort("观看视频次数用完了，明天再来吧。")
                return@setOnClickListener
            }

            // Because of the 2000 ms margin, a deadline less than two seconds away counts as
            // already passed, so the request goes ahead.
            if (lookAdvertisingTime > TimeUtils.getNowMills() + 2000) {
                //将毫秒转换成时分秒
                val allSeconds = (lookAdvertisingTime - TimeUtils.getNowMills())/1000
                val hours = allSeconds / 3600 //小时
                val minutes = allSeconds / 60 % 60 //分钟
                val second = allSeconds % 60 //秒
                // When minutes is 0, only seconds are shown; for example, 45 seconds gives "45秒".
                val hint =  if (minutes!=0L) minutes.toString()+"分"+ StringUtils.supplementZero(2, second)+"秒" else second.toString()+"秒"
                ToastUtils.showLong("不能频繁观看视频，请等待${hint}之后重试")
                return@setOnClickListener
            }

            // The popup dismisses right after sending the request and does not wait for its
            // result.
            viewModel.Look(MainRepository.assembleRequestBody(LookReq("Pangolin", 0)))
            dismiss()
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.popup_redpacket_num_not_enough
    }
}
