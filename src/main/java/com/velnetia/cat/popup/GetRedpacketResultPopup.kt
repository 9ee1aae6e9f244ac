/*
 * Full-screen result of opening a red packet, in one of two modes. A cash red packet shows the
 * sender's avatar and name. Any other packet hides them and shows a fixed image instead. The
 * headline is either the doubling message or a random line from LittleStory. On confirm, a cash
 * packet sets a static flag on CashRedPacketInfoActivity. Any other packet returns an Intent
 * result to the host activity and finishes it. A bottom banner ad is loaded in onShow and
 * destroyed in onDismiss.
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
import com.bumptech.glide.Glide
import com.lxj.xpopup.impl.FullScreenPopupView
import com.velnetia.cat.R
import com.velnetia.cat.activity.main.CashRedPacketInfoActivity
import com.velnetia.cat.config.LittleStory
import com.velnetia.cat.config.TouTiaoADConfig
import com.velnetia.cat.utils.ShowGetRedPacketButtomAd
import com.velnetia.cat.view.CircleImage
import kotlin.random.Random

/**
 * 说明：获取红包结果页面
 */
class GetRedpacketResultPopup(  var activity: Activity,var amount:Double,var isDouble:Boolean,var markerId:String,var redPackId:Long,var picture:String,var name:String,var isCashRedPacket:Boolean    ): FullScreenPopupView(activity){

    // The bottom ad of the current show, released when the popup is dismissed.
    var bottomAd: ShowGetRedPacketButtomAd? = null

    override fun onCreate() {
        super.onCreate()
        if(isCashRedPacket){
            // Glide ties the request to the image view, and ic_avater is shown until the picture
            // loads.
            Glide.with(findViewById<CircleImage>(R.id.img_avatar)).load(picture).placeholder(R.mipmap.ic_avater).into(findViewById<CircleImage>(R.id.img_avatar))
            findViewById<TextView>(R.id.txt_user_name).text = name
        }else{
            // INVISIBLE keeps these views' space in the layout, so the rest of the card does not
            // shift.
            findViewById<ConstraintLayout>(R.id.cl_avatar).visibility = View.INVISIBLE
            findViewById<CircleImage>(R.id.img_avatar).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.txt_user_name).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.img_lingcaimao).visibility = View.VISIBLE
        }

        //是否翻倍
        if(isDouble){
            findViewById<TextView>(R.id.txt_get_redpacket_result).text = "恭喜翻倍成功！"
        } else {
            //话术
            findViewById<TextView>(R.id.txt_get_redpacket_result).text = LittleStory.getRedpacketResultStory.get(Random.nextInt(LittleStory.getRedpacketResultStory.size))
        }
        // The Double is printed as Kotlin formats it, so 0.5 shows "+0.5 元" and 1.0 shows "+1.0
        // 元".
        findViewById<TextView>(R.id.txt_get_redpacket_money).text ="+$amount 元"

        if(isCashRedPacket){
            findViewById<Button>(R.id.btn_get_redpacket).setText(R.string.confirm_get2)
        }else{
            findViewById<Button>(R.id.btn_get_redpacket).setText(R.string.confirm_get)
        }
        //获取按钮
        findViewById<Button>(R.id.btn_get_redpacket).setOnClickListener {
            // The block runs after the dismiss animation completes.
            dismissWith {
                if(isCashRedPacket){
                    CashRedPacketInfoActivity.clickGetBtn = true
                    dismiss()
                }else {
                    // The caller reads these extras under these exact keys. countDownTimeFinish is
                    // always true on this path.
                    var intent = Intent()
                    intent.putExtra("gotRedPacket", true)
                    intent.putExtra("redPackId", redPackId)
                    intent.putExtra("markerId", markerId)
                    intent.putExtra("countDownTimeFinish", true)
                    intent.putExtra("amount", amount)

                    // The result code comes from TouTiaoADConfig, so the caller must compare
                    // against that same constant.
                    activity.setResult(TouTiaoADConfig.getRedParketResultCode, intent)
                    activity.finish()
                }
           }
        }
    }

    override fun onShow() {
        super.onShow()
        //获取激励视频底部广告
        var isDisplay = SPUtils.getInstance("userAuthInfo").getBoolean("isDisplay", false)
        // The bottom ad loads only when isDisplay is stored as true, at full screen width (in dp)
        // and a height of 90.
        if(isDisplay){
            bottomAd = ShowGetRedPacketButtomAd(activity,findViewById<FrameLayout>(R.id.banner_container2))
            bottomAd?.loadExpressAd(TouTiaoADConfig.mTouTiaoBannerAdCodeId2,  SizeUtils.px2dp(ScreenUtils.getScreenWidth().toFloat()),90)
        }

    }

    override fun onDismiss() {
        super.onDismiss()
        // When isDisplay was false, bottomAd is still null, and the ?. call does nothing.
        bottomAd?.onDestroyMTTAd()
    }

    override fun getImplLayoutId(): Int {
        return R.layout.popup_get_redpacket_result
    }
}
