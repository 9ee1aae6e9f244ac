/*
 * Acts on a red packet's payment status. Status 0 sends another getRedPay request after a delay.
 * Status 1 hides loading and shows the success popup. Status 2 hides loading and shows a failure
 * toast. Other values are ignored.
 */
package com.velnetia.cat.activity.main

import androidx.lifecycle.Observer
import com.lxj.xpopup.XPopup
import com.velnetia.cat.model.bean.req.GetRedPayReq
import com.velnetia.cat.model.bean.resp.GetRedPayResp
import com.velnetia.cat.model.repository.MainRepository
import com.velnetia.cat.popup.PaySuccPopup
import com.velnetia.cat.utils.ToastUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class GetRedPayObserver(private val activity: MyRedPacketDetailActivity) : Observer<GetRedPayResp> {
    override fun onChanged(resp: GetRedPayResp) {
        when (resp.paymentStatus) {
            0 -> {
                GlobalScope.launch(Dispatchers.Main) {
                    //等待2s后再去轮询一次
                    delay(2000)
                    // The request reuses activity.redPacketId and activity.paymentChannel, so
                    // paymentChannel must already be set. PayObserver sets it when it starts a
                    // payment.
                    activity.viewModel.getRedPay(
                        MainRepository.assembleRequestBody(
                            GetRedPayReq(
                                activity.redPacketId, activity.paymentChannel
                            )
                        )
                    )
                }
            }

            1 -> {
                activity.dismissLoading()
                // If the pay-type popup is open, the success popup is shown only from the
                // dismissWith callback, after the pay-type popup has closed, so the two never
                // overlap.
                if(activity.payTypePopup.isShow){
                    activity.payTypePopup.dismissWith(Runnable {
                        XPopup.Builder(activity.activity)
                            .asCustom(PaySuccPopup(activity.activity, activity.newRedPacketInfo)).show()
                    })

                }else{
                    //显示支付成功
                    XPopup.Builder(activity.activity)
                        .asCustom(PaySuccPopup(activity.activity, activity.newRedPacketInfo)).show()
                }

            }

            2 -> {
                activity.dismissLoading()
                ToastUtils.showShort("支付失败")
            }

        }
    }
}
