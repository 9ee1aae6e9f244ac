/*
 * Shows a centered dialog with the payment amount, lets the user pick one of two payment channels,
 * and passes the constructor values to MainViewModel. The two checkboxes keep each other in
 * opposite states, and the confirm button reads the WeChat box to choose the channel string. The
 * isAgainSendRedPacket flag picks the submit path. One path is an existing-advertising publish
 * built from an AdvertisingExistPublishReq. The other is a new red-packet send that carries the
 * multipart parts and the text content.
 */
package com.velnetia.cat.popup

import android.app.Activity
import android.text.Html
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.LogUtils
import com.lxj.xpopup.core.CenterPopupView
import com.velnetia.cat.R
import com.velnetia.cat.model.bean.req.AdvertisingExistPublishReq
import com.velnetia.cat.model.repository.MainRepository
import com.velnetia.cat.viewmodel.main.MainViewModel
import okhttp3.MultipartBody

class PayTypePopup(
    var activity: Activity,
    var isAgainSendRedPacket: Boolean,
    var viewModel: MainViewModel,
    var advertisingId: Long,
    var partList: List<MultipartBody.Part>,
    var content: String,
    var type: Int,
    var distance: Double,
    var province: String,
    var city: String,
    var poiAddress: String,
    var address: String,
    var lat: Double,
    var lon: Double,
    var userId: Long,
    var amount: Double,
    var number: Int,
    var ip: String,
    var advertisingType: Int,
    var area: String
) :
    CenterPopupView(activity) {
    override fun getImplLayoutId(): Int {
        return R.layout.popup_pay_type
    }

    override fun onCreate() {
        findViewById<ImageView>(R.id.img_back).setOnClickListener {
            dismiss()
        }
        // The amount is shown with two decimals after a currency sign produced by Html.fromHtml,
        // so 5.0 shows as 5.00 and 3.456 as 3.46.
        findViewById<TextView>(R.id.txt_redpacket_pay_money).text =
            "${Html.fromHtml("&yen")}${String.format("%.2f", amount)}"
        // Each box sets the other to the opposite state. Assigning an unchanged value fires no
        // listener, so the pair settles instead of looping.
        findViewById<CheckBox>(R.id.ck_wechat_pay).setOnCheckedChangeListener { buttonView, isChecked ->
            findViewById<CheckBox>(R.id.ck_alipay_pay).isChecked = !isChecked
        }
        findViewById<CheckBox>(R.id.ck_alipay_pay).setOnCheckedChangeListener { buttonView, isChecked ->
            findViewById<CheckBox>(R.id.ck_wechat_pay).isChecked = !isChecked
        }
        findViewById<Button>(R.id.btn_confirm_pay).setOnClickListener {
            // Any state other than WeChat checked sends "alipay", including both boxes unchecked.
            val way =
                if (findViewById<CheckBox>(R.id.ck_wechat_pay).isChecked) "weixin" else "alipay"
            // advertisingId is used only on this path, while partList, content and advertisingType
            // are used only on the other.
            if (isAgainSendRedPacket) {
                viewModel.advertisingExistPublish(
                    way,
                    MainRepository.assembleRequestBody(
                        AdvertisingExistPublishReq(
                            advertisingId, type, distance, province, city,
                            poiAddress, address, lat, lon, ip, userId, amount, number, way, area
                        )
                    )
                )
            } else {
                LogUtils.e(partList)
                viewModel.sendRedPacket(
                    partList, content, type, distance, province, city, poiAddress, address, lat,
                    lon, userId, amount, number, ip, way, advertisingType, area
                )
            }

        }
    }
}
