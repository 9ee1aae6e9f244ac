/*
 * Turns an image-upload response into an edit-redpacket request. On code 200 it rebuilds linkUrls
 * from the kept chosen images plus the uploaded links, then launches the repository call through
 * the view model. Any other code is raised as ResponseThrowable.
 */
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
    private val args: EditRedpacketArgs
) {
    suspend fun handle(response: CatResponse<*>) =
        if (response.code == 200) {
            args.viewModel.linkUrls.clear()
            // removeAll changes args.editChoiceImgList in place, dropping items that match
            // notHttpPredicate.
            args.editChoiceImgList.removeAll(notHttpPredicate)
            LogUtils.e(args.editChoiceImgList)
            args.editChoiceImgList.forEach { args.viewModel.linkUrls.add(it) }
            (response.data!! as OnPostUploadResp).list.forEach { args.viewModel.linkUrls.add(it) }
            args.viewModel.launchFlow {
                val editRedPacketReq = EditRedpacketReq(
                    args.redPacketId,
                    args.viewModel.linkUrls,
                    args.content,
                    args.type,
                    args.distance,
                    args.province,
                    args.city,
                    args.poiAddress,
                    args.address,
                    args.lat,
                    args.lon,
                    args.ip,
                    args.advertisingType,
                    args.area
                )
                args.viewModel.repository.editRedpacket(
                    MainRepository.assembleRequestBody(
                        editRedPacketReq
                    )
                )
            }
        } else {
            // Carries the server's code and msg out of handle.
            throw ResponseThrowable(response.code, response.msg)
        }
}
