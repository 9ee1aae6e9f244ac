/*
 * Starts a third-party payment from the server's pay response and records the channel on the
 * activity. For "weixin" it fills a WeChat PayReq from sceneInfo and sends it through
 * activity.wxApi. For "alipay" it runs PayTask.payV2 on a new thread, because that call blocks,
 * and passes the result map to activity.mHandler. Any other channel shows an error toast.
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

class PayObserver(private val activity: MyRedPacketDetailActivity) : Observer<PayResp> {
    override fun onChanged(resp: PayResp) {
        LogUtils.e(resp)
        LogUtils.e(resp.paymentChannel)
        // The channel is stored before the branch, even for unknown channels, so the next
        // getRedPay request carries it.
        activity.paymentChannel = resp.paymentChannel
        when (resp.paymentChannel) {
            "weixin" -> {
                //调用微信支付
                val request = PayReq()
                request.appId = resp.sceneInfo.appid
                request.partnerId = resp.sceneInfo.partnerid
                request.prepayId = resp.sceneInfo.prepayid
                request.nonceStr = resp.sceneInfo.noncestr
                request.timeStamp = resp.sceneInfo.timestamp
                request.packageValue = resp.sceneInfo.`package`
                request.sign = resp.sceneInfo.sign
                ToastUtils.showShort("跳转到微信支付")
                activity.wxApi.sendReq(request)
            }

            "alipay" -> {
                //调用支付宝支付
                val orderInfo: String = resp.sceneInfo.app_pay_info
                // payV2 with true shows the Alipay loading UI. The result goes to the handler as a
                // message tagged SDK_PAY_FLAG, so it is handled on the handler's thread, not on
                // this worker.
                val alipayRunnable = Runnable {
                    // 构造PayTask 对象
                    val alipay = PayTask(activity.activity)
                    // 调用支付接口，获取支付结果
                    val result: Map<String, String> = alipay.payV2(orderInfo, true)
                    Log.i("msp", result.toString())
                    val msg = Message()
                    msg.what = activity.SDK_PAY_FLAG
                    msg.obj = result
                    activity.mHandler.sendMessage(msg)
                }
                val payThread = Thread(alipayRunnable)
                payThread.start()
            }

            else -> {
                ToastUtils.showShort("服务器请求错误")

            }
        }


    }
}
