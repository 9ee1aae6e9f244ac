package com.velnetia.cat.viewmodel.main

import com.blankj.utilcode.util.LogUtils
import com.velnetia.cat.model.api.CatResponse
import com.velnetia.cat.model.api.ResponseThrowable
import com.velnetia.cat.model.bean.req.EditRedpacketReq
import com.velnetia.cat.model.bean.resp.OnPostUploadResp
import com.velnetia.cat.model.repository.MainRepository

/**
 * 编辑红包：图片上传成功后合并图片链接，并提交编辑红包请求。
 */
internal class EditRedpacketResponseHandler(
    private val capture: EditRedpacketCapture
) {
    /**
     * Only code 200 builds and submits the edit. Any other code throws ResponseThrowable, so no
     * edit request is sent.
     */
    suspend fun handle(response: CatResponse<*>) =
        if (response.code == 200) {
            // Cleared first so URLs from an earlier attempt never carry into this request.
            capture.viewModel.linkUrls.clear()
            capture.editChoiceImgList.removeAll(notHttpPredicate)
            LogUtils.e(capture.editChoiceImgList)
            // Kept images go first, then the newly uploaded ones, in that order.
            capture.editChoiceImgList.forEach { capture.viewModel.linkUrls.add(it) }
            (response.data!! as OnPostUploadResp).list.forEach { capture.viewModel.linkUrls.add(it) }
            capture.viewModel.launchFlow {
                val editRedPacketReq = EditRedpacketReq(
                    capture.redPacketId,
                    capture.viewModel.linkUrls,
                    capture.content,
                    capture.type,
                    capture.distance,
                    capture.province,
                    capture.city,
                    capture.poiAddress,
                    capture.address,
                    capture.lat,
                    capture.lon,
                    capture.ip,
                    capture.advertisingType,
                    capture.area
                )
                capture.viewModel.repository.editRedpacket(
                    MainRepository.assembleRequestBody(
                        editRedPacketReq
                    )
                )
            }
        } else {
            throw ResponseThrowable(response.code, response.msg)
        }
}
