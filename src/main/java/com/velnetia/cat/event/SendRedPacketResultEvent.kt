/*
 * Event that pairs a red packet record from ReceiveRedEnvelopesListResp with an integer pay
 * status, which the companion defines as paySucc 0, payNot 1 or payCancel 2.
 */
package com.velnetia.cat.event

import com.velnetia.cat.model.bean.resp.ReceiveRedEnvelopesListResp

data class SendRedPacketResultEvent(var redPacketInfo: ReceiveRedEnvelopesListResp.Red, var payStatus: Int) {
    companion object {
        const val SendRedPacketResultEventTag = "SendRedPacketResultEventTag"

        //        支付的状态
//        支付成功
        const val paySucc = 0
//        支付未完成
        const val payNot = 1
//        支付取消
        const val payCancel = 2
    }
}
