/*
 * Starts a payment from a server response. It stores the returned channel on the send activity,
 * then either runs the Alipay SDK on a background thread or builds a WeChat pay request and sends
 * it through the activity's API. Alipay results go back to the activity as a handler message
 * tagged with SDK_PAY_FLAG. Any other channel only shows a server-error toast.
 */
package com.velnetia.cat.activity.main

import android.os.Message
import android.util.Log

import androidx.lifecycle.Observer

import com.alipay.sdk.app.PayTask
import com.blankj.utilcode.util.LogUtils
import com.tencent.mm.opensdk.modelpay.PayReq
import com.velnetia.cat.model.bean.resp.PayResp
import com.velnetia.cat.utils.ToastUtils

class PayRespObserver internal constructor(private val sendActivity: SendRedPacketActivity) :
    Observer<PayResp> {
    override fun onChanged(
        resp: PayResp
    ) {
        LogUtils.e(resp)
        LogUtils.e(resp.paymentChannel)
        // Stored before branching so that PaymentStatusObserver's status polling sends the same
        // channel back with the red packet id.
        sendActivity.paymentChannel = resp.paymentChannel
        if ("weixin" != resp.paymentChannel) {
            if ("alipay" == resp.paymentChannel) {
                val orderInfo = resp.sceneInfo.app_pay_info
                // payV2 blocks until the user finishes paying, so it runs on a new thread, and the
                // result goes back to the main thread through the activity's handler.
                val payRunnable = Runnable {
                    val payTask = PayTask(sendActivity.activity)
                    val result = payTask.payV2(orderInfo, true)
                    Log.i("msp", result.toString())
                    val msg = Message()
                    msg.what = sendActivity.SDK_PAY_FLAG
                    msg.obj = result
                    sendActivity.mHandler.sendMessage(msg)
                }
                val payThread = Thread(payRunnable)
                payThread.start()
            } else {
                ToastUtils.showShort("服务器请求错误")
            }
        } else {
            // Each signed field is copied unchanged from the server's scene info into the WeChat
            // request.
            val req = PayReq()
            req.appId = resp.sceneInfo.appid
            req.partnerId = resp.sceneInfo.partnerid
            req.prepayId = resp.sceneInfo.prepayid
            req.nonceStr = resp.sceneInfo.noncestr
            req.timeStamp = resp.sceneInfo.timestamp
            req.packageValue = resp.sceneInfo.`package`
            req.sign = resp.sceneInfo.sign
            ToastUtils.showShort("跳转到微信支付")
            sendActivity.wxApi.sendReq(req)
        }
    }
}
