/*
 * Handles each payment-status reply. Status 0 (pending) requests the status again after two
 * seconds, using the activity's red packet id and payment channel. Status 1 (success) closes the
 * loading indicator and opens a success popup. Status 2 (failure) closes the loading indicator and
 * shows a toast. Each pending reply schedules one more getRedPay call.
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

class PaymentStatusObserver internal constructor(private val sendActivity: SendRedPacketActivity) :
    Observer<GetRedPayResp> {
    override fun onChanged(
        resp: GetRedPayResp
    ) {
        // Any other status value matches no branch, so the loading indicator stays as it was.
        when (resp.paymentStatus) {
            0 -> {
                // Payment still pending: poll the status again after a short delay
                GlobalScope.launch(Dispatchers.Main) {
                    // The request body is rebuilt on each poll, so it uses the current redPacketId
                    // and paymentChannel.
                    delay(2000L)
                    sendActivity.viewModel.getRedPay(
                        MainRepository.assembleRequestBody(
                            GetRedPayReq(
                                sendActivity.redPacketId,
                                sendActivity.paymentChannel
                            )
                        )
                    )
                }
            }
            1 -> {
                sendActivity.dismissLoading()
                // When the pay-type popup is still open, the success popup opens only after that
                // popup has finished dismissing, so the two never overlap.
                if (sendActivity.payTypePopup.isShow()) {
                    val payTypePopup = sendActivity.payTypePopup
                    payTypePopup.dismissWith {
                        // The success popup ignores outside taps and the back button, so it can
                        // only be closed from inside.
                        XPopup.Builder(sendActivity.activity)
                            .dismissOnTouchOutside(false)
                            .dismissOnBackPressed(false)
                            .asCustom(
                                PaySuccPopup(
                                    sendActivity.activity,
                                    sendActivity.newRedPacketInfo
                                )
                            )
                            .show()
                    }
                } else {
                    XPopup.Builder(sendActivity.activity)
                        .dismissOnTouchOutside(false)
                        .dismissOnBackPressed(false)
                        .asCustom(
                            PaySuccPopup(
                                sendActivity.activity,
                                sendActivity.newRedPacketInfo
                            )
                        )
                        .show()
                }
            }
            2 -> {
                sendActivity.dismissLoading()
                ToastUtils.showShort("支付失败")
            }
        }
    }
}
