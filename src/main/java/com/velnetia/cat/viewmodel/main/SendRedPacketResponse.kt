/*
 * After an image upload, checks the upload response, copies its returned links into the shared
 * linkUrls list, then publishes the red packet. The links and every other parameter are packed
 * into a CashPublishReq, turned into a request body and sent by repository.cashPublist inside
 * launchFlow. Because the body is wrapped in run, the function returns whatever launchFlow
 * returns.
 */
package com.velnetia.cat.viewmodel.main

import com.velnetia.cat.model.api.CatResponse
import com.velnetia.cat.model.api.ResponseThrowable
import com.velnetia.cat.model.bean.req.CashPublishReq
import com.velnetia.cat.model.bean.resp.OnPostUploadResp
import com.velnetia.cat.model.repository.MainRepository

/**
 * 处理上传file的请求
 * @receiver MainViewModel
 * @param response CatResponse<out Any>
 */
internal fun MainViewModel.handleSendRedPacketResponse(
    response: CatResponse<out Any>,
    content: String,
    type: Int,
    distance: Double,
    province: String,
    city: String,
    poiAddress: String,
    address: String,
    lat: Double,
    lon: Double,
    amount: Double,
    number: Int,
    ip: String,
    userId: Long,
    advertisingType: Int,
    area: String,//三级地区
) = run {
    // Any code other than 200 throws before linkUrls is touched, so the earlier list stays as it
    // was.
    if (response.code != 200) {
        throw ResponseThrowable(response.code, response.msg)
    }

    // Clearing first keeps links from an earlier upload out of this request.
    linkUrls.clear()
    //如果有多张图片，就添加进集合
    (response.data!! as OnPostUploadResp).list.forEach {
        linkUrls.add(it)
    }

    launchFlow {
        //发布红包
        val body = MainRepository.assembleRequestBody(
            CashPublishReq(
                linkUrls,
                content,
                type,
                distance,
                province,
                city,
                poiAddress,
                address,
                lat,
                lon,
                userId,
                amount,
                number,
                ip,
                advertisingType,
                area
            )
        )
        repository.cashPublist(body)
    }
}
