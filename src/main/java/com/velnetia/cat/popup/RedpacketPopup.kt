/*
 * Shows a red packet that can be opened. A cash packet shows the sender's avatar, loaded with
 * Glide, and the sender's name. Any other packet hides those views and shows a fixed image
 * instead. The open button picks the cash or internet detail activity and copies the constructor
 * values, except picture and name, into intent extras. It then starts that activity for a result
 * under TouTiaoADConfig.getRedParketRequestCode and dismisses, so the result comes back to the
 * host activity, not to this popup.
 */
package com.velnetia.cat.popup

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.blankj.utilcode.util.ActivityUtils
import com.bumptech.glide.Glide
import com.lxj.xpopup.core.CenterPopupView
import com.velnetia.cat.R
import com.velnetia.cat.activity.main.CashRedPacketInfoActivity
import com.velnetia.cat.activity.main.InternetRedPacketInfoActivity
import com.velnetia.cat.config.TouTiaoADConfig
import com.velnetia.cat.view.CircleImage

class RedpacketPopup(
    var activity: Activity
    , var userId: Long//用户ID
    , var redPackId: Long
    , var city: String//City
    , var latitude: Double//纬度
    , var longitude: Double//经度
    , var adId: Long
    , var lookAdvertisingTime: Long//观看广告时间
    , var markerId: String
    , var picture: String
    , var name: String
    , var isCashRedPacket :Boolean //是否是现金红包
) : CenterPopupView(activity) {

    override fun onCreate() {
        super.onCreate()
        if (isCashRedPacket) {
            // Glide.with(view) ties the request to that view, and R.mipmap.ic_avater is shown
            // while the picture is loading.
            Glide.with(findViewById<CircleImage>(R.id.img_avatar)).load(picture).placeholder(R.mipmap.ic_avater).into(findViewById<CircleImage>(R.id.img_avatar))
            findViewById<TextView>(R.id.txt_user_name).text = name
        } else {
            // INVISIBLE keeps the space these views take up, unlike GONE, so the rest of the
            // layout stays in place.
            findViewById<ConstraintLayout>(R.id.cl_avatar).visibility = View.INVISIBLE
            findViewById<CircleImage>(R.id.img_avatar).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.txt_user_name).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.img_lingcaimao).visibility = View.VISIBLE
        }

        findViewById<Button>(R.id.btn_open_redpacket).setOnClickListener {

            var intent: Intent?=null
            if (isCashRedPacket){
                intent= Intent(activity, CashRedPacketInfoActivity::class.java)
            }
            else{
                intent= Intent(activity, InternetRedPacketInfoActivity::class.java)
            }
            // The receiving activity has to read each extra under the same key and type; for
            // example, latitude is stored as a Double.
            intent.putExtra("userId", userId)
            intent.putExtra("redPackId", redPackId)
            intent.putExtra("city", city)
            intent.putExtra("latitude", latitude)
            intent.putExtra("longitude", longitude)
            intent.putExtra("adId", adId)
            intent.putExtra("lookAdvertisingTime",lookAdvertisingTime)
            intent.putExtra("markerId", markerId)
            intent.putExtra("isCashRedPacket", isCashRedPacket)
            // The popup is dismissed only after the activity is started, so it does not stay on
            // screen behind the detail page.
            ActivityUtils.startActivityForResult(activity, intent, TouTiaoADConfig.getRedParketRequestCode)
            dismiss()
        }

        findViewById<ImageView>(R.id.img_back).setOnClickListener {
            dismiss()
        }

    }

    override fun getImplLayoutId(): Int {
        return R.layout.popup_redpacket
    }

}
