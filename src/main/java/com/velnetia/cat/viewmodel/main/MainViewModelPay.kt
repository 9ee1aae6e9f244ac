/*
 * Sends a pay request for one red packet off the main thread, then publishes the result to respPay
 * or the error message to errorMsg.
 */
package com.velnetia.cat.viewmodel.main

import com.velnetia.cat.model.bean.req.PayReq
import com.velnetia.cat.model.executeResponse
import com.velnetia.cat.model.repository.MainRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 支付请求
 *
 * @param redPacketId 红包id
 */
internal suspend fun MainViewModel.payCoroutine(redPacketId: Long, paymentChannel: String) {
    val response = withContext(Dispatchers.IO)
    {
        repository.pay(MainRepository.assembleRequestBody(PayReq(redPacketId, paymentChannel)))
    }
    response.executeResponse(
        {
            // 记录使用的支付方式
            response.data!!.paymentChannel = paymentChannel
            // The chosen channel is written onto the data before it is published, so observers of
            // respPay can see which channel was used.
            respPay.value = response.data
        },
        {
            errorMsg.value = response.msg
        }
    )
}
