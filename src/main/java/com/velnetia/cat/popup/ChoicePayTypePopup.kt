/*
 * Centered popup that confirms payment for a red packet. It shows the amount, offers two mutually
 * exclusive pay-type checkboxes, and calls MainViewModel.pay with the packet id and the chosen
 * type string. When it is opened from the send-red-packet screen, backing out also posts a
 * SendRedPacketResultEvent and finishes that activity.
 */
package com.velnetia.cat.popup

import android.app.Activity
import android.text.Html
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.BusUtils
import com.lxj.xpopup.core.CenterPopupView
import com.velnetia.cat.R
import com.velnetia.cat.event.SendRedPacketResultEvent
import com.velnetia.cat.model.bean.resp.ReceiveRedEnvelopesListResp
import com.velnetia.cat.viewmodel.main.MainViewModel

/**
 * PS:选择支付方式的Popup
 *
 * 父类：CenterPopupView
 * @param activity
 * @param viewModel mainViewModel
 * @param redPacketId 红包Id
 * @param amount 支付金额
 * @param isSendRedPacket 是否为发送红包界面调用
 */
class ChoicePayTypePopup(var activity: Activity,
                         var viewModel: MainViewModel,
                         var redPacketId:Long,
                         var amount:Double,
                         var isSendRedPacket:Boolean,
                         var newRedPacketInfo: ReceiveRedEnvelopesListResp.Red,
) : CenterPopupView(activity) {


    override fun onCreate() {

        findViewById<ImageView>(R.id.img_back).setOnClickListener{
            // On the send screen, backing out posts the new packet info with code 0 on the bus
            // before the activity is finished.
            if (isSendRedPacket){
                BusUtils.post(SendRedPacketResultEvent.SendRedPacketResultEventTag, SendRedPacketResultEvent(newRedPacketInfo,0))
                activity.finish()
            }
            dismiss()
        }

        // fromHtml turns the &yen entity into the yen sign. An amount of 5.0 shows as "¥ 5.0".
        findViewById<TextView>(R.id.txt_redpacket_pay_money).text=Html.fromHtml("&yen").toString()+ " " + amount

        // Each box's listener sets the other box to the opposite state, so checking one unchecks
        // the other. The nested callback sets a value its box already has, so the chain stops
        // there.
        findViewById<CheckBox>(R.id.ck_wechat_pay).setOnCheckedChangeListener { buttonView, isChecked ->
            findViewById<CheckBox>(R.id.ck_alipay_pay).isChecked =!isChecked
        }
        findViewById<CheckBox>(R.id.ck_alipay_pay).setOnCheckedChangeListener { buttonView, isChecked ->
            findViewById<CheckBox>(R.id.ck_wechat_pay).isChecked=!isChecked
        }

        findViewById<Button>(R.id.btn_confirm_pay).setOnClickListener{
            // Whenever the first box is unchecked, including when both boxes are unchecked, the
            // second type string is sent.
            viewModel.pay(redPacketId, if(findViewById<CheckBox>(R.id.ck_wechat_pay).isChecked){"weixin"} else "alipay")
        }
    }

    override fun getImplLayoutId(): Int =R.layout.popup_pay_type


}
