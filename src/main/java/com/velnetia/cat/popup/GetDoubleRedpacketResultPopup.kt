/*
 * Shows a full-screen result after a red packet is claimed. It displays random congratulation text
 * and the amount, plus the publisher's avatar and name for a cash packet or a fixed image
 * otherwise. The double button is gated by the isDisplay flag in the userAuthInfo preferences and
 * by the lookAdvertisingTime cooldown; when both allow it, the popup dismisses and then sends a
 * Look request. The claim link either sets a flag on CashRedPacketInfoActivity and closes, or
 * finishes the activity with the packet result. A bottom ad is created in onShow when isDisplay is
 * set and destroyed in onDismiss.
 */
package com.velnetia.cat.popup

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.TimeUtils
import com.bumptech.glide.Glide
import com.lxj.xpopup.impl.FullScreenPopupView
import com.velnetia.cat.R
import com.velnetia.cat.activity.main.CashRedPacketInfoActivity
import com.velnetia.cat.config.LittleStory
import com.velnetia.cat.config.TouTiaoADConfig
import com.velnetia.cat.model.bean.req.LookReq
import com.velnetia.cat.model.repository.MainRepository
import com.velnetia.cat.utils.ShowGetRedPacketButtomAd
import com.velnetia.cat.utils.StringUtils
import com.velnetia.cat.utils.ToastUtils
import com.velnetia.cat.view.CircleImage
import com.velnetia.cat.viewmodel.main.MainViewModel
import kotlin.random.Random

/**
 * 点小红包(小金币)，提现红包，领取完成后的结果显示 ，
 * 领取小金币红包：图片显示一只灵猫猫，未领取红包数额
 * 领取提现红包：图片显示发布者的头像，未领取红包数额
 * */
class GetDoubleRedpacketResultPopup(
    var activity: Activity,
    var amount: Double,
    var viewModel: MainViewModel,
    var lookAdvertisingTime: Long,
    var markerId: String,
    var redPackId: Long,
    var picture: String,
    var name: String,
    var isCashRedPacket: Boolean
) : FullScreenPopupView(activity) {

    // The bottom ad of the current show, released when the popup is dismissed.
    var bottomAd: ShowGetRedPacketButtomAd? = null

    override fun getImplLayoutId(): Int {
        return R.layout.popup_get_double_redpacket
    }

    override fun onCreate() {
        super.onCreate()
        // Picks one entry uniformly at random, so getRedpacketResultStory must not be empty,
        // because Random.nextInt throws for a bound of 0.
        findViewById<TextView>(R.id.txt_congratulations_get_double).text =
            LittleStory.getRedpacketResultStory[Random.nextInt(
                LittleStory.getRedpacketResultStory.size
            )]
        findViewById<TextView>(R.id.txt_congratulations_get_double_money).text =
            "+$amount 元"

        if (isCashRedPacket) {
            // Glide shows ic_avater while picture loads and ties the request to the avatar view's
            // lifecycle.
            Glide.with(findViewById<CircleImage>(R.id.img_avatar)).load(picture)
                .placeholder(R.mipmap.ic_avater)
                .into(findViewById<CircleImage>(R.id.img_avatar))
            findViewById<TextView>(R.id.txt_user_name).text = name
        } else {
            // INVISIBLE rather than GONE keeps the avatar area's space, so surrounding views do
            // not shift.
            findViewById<ConstraintLayout>(R.id.cl_avatar).visibility = View.INVISIBLE
            findViewById<CircleImage>(R.id.img_avatar).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.txt_user_name).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.img_lingcaimao).visibility = View.VISIBLE
        }

        findViewById<Button>(R.id.btn_get_double_redpacket).setOnClickListener {
            // The flag defaults to false. The same flag decides in onShow whether the bottom ad is
            // loaded.
            val isDisPlay = SPUtils.getInstance("userAuthInfo").getBoolean("isDisplay", false)
            if (!isDisPlay) {
                ToastUtils.showShort("红包翻倍功能正在开发中，敬请期待")
                return@setOnClickListener
            }
            // The request is allowed once the cooldown ends within 2 s. With now at 10000 and
            // lookAdvertisingTime at 11500, 11500 < 12000 and the request is sent; with 15000 the
            // user gets the wait message instead.
            if (lookAdvertisingTime < TimeUtils.getNowMills() + 2000) {
                // dismissWith runs the block after the dismissal completes, so the Look request
                // follows the popup closing.
                dismissWith {
                    viewModel.Look(
                        MainRepository.assembleRequestBody(
                            LookReq(
                                "Pangolin",
                                1
                            )
                        )
                    )
                }
            } else {
                // Whole seconds left, truncated: 75900 ms gives 75 s, which is minute 1 and second
                // 15.
                val waitSeconds = (lookAdvertisingTime - TimeUtils.getNowMills()) / 1000
                val hour = waitSeconds / 3600
                val minute = waitSeconds / 60 % 60
                val second = waitSeconds % 60
                var str = ""
                //分钟不为0时显示分钟，否则只显示秒
                str = if (minute == 0L) {
                    "${second}秒"
                } else {
                    "${minute}分${StringUtils.supplementZero(2, second)}秒"
                }
                ToastUtils.showShort("不能频繁观看视频，请等待${str}之后重试")
            }
        }

        findViewById<TextView>(R.id.txt_get_redpacket).setOnClickListener {
            if (isCashRedPacket) {
                // Sets a static flag on CashRedPacketInfoActivity; the popup then closes and the
                // activity keeps running.
                CashRedPacketInfoActivity.clickGetBtn = true
                //提现红包：标记已点击领取并关闭弹窗
                this.dismiss()
            } else {
                //小红包：返回领取结果并结束页面
                val intent = Intent()
                // Unlike the give-up path in CoolingTimePopup, this result also carries
                // gotRedPacket and amount.
                intent.putExtra("gotRedPacket", true)
                intent.putExtra("redPackId", redPackId)
                intent.putExtra("markerId", markerId)
                intent.putExtra("countDownTimeFinish", true)
                intent.putExtra("amount", amount)
                activity.setResult(TouTiaoADConfig.getRedParketResultCode, intent)
                activity.finish()
            }
        }
    }

    override fun onShow() {
        super.onShow()
        //广告位自动填充,获取红包页面显示
        val isDisPlay = SPUtils.getInstance("userAuthInfo").getBoolean("isDisplay", false)
        if (isDisPlay) {
            // A new ad object is made on each show and kept so onDismiss can destroy it.
            bottomAd = ShowGetRedPacketButtomAd(
                activity, findViewById(R.id.banner_container2)
            )
            // Requests the ad at the full screen width converted to dp, with a height argument of
            // 90.
            bottomAd?.loadExpressAd(
                TouTiaoADConfig.mTouTiaoBannerAdCodeId2,
                SizeUtils.px2dp(ScreenUtils.getScreenWidth().toFloat()), 90
            )
        }

    }

    override fun onDismiss() {
        super.onDismiss()
        // The ?. call skips cleanup when isDisplay was false and no ad was created.
        bottomAd?.onDestroyMTTAd()
    }

}
