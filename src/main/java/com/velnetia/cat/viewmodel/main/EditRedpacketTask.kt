/*
 * Edits a red packet without uploading images. On the IO dispatcher it rebuilds the viewModel's
 * linkUrls from the kept urls, builds the request body and calls editRedpacket. Back in the
 * caller's context, executeResponse sends the result to respEditRedpacket or sends its msg to
 * errorMsg.
 */
package com.velnetia.cat.viewmodel.main

import com.velnetia.cat.model.bean.req.EditRedpacketReq
import com.velnetia.cat.model.executeResponse
import com.velnetia.cat.model.repository.MainRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class EditRedpacketTask(
    private val viewModel: MainViewModel,
    val editChoiceImgList: List<String>,
    val redPacketId: Long,
    val content: String,
    val type: Int,
    val distance: Double,
    val province: String,
    val city: String,
    val poiAddress: String,
    val address: String,
    val lat: Double,
    val lon: Double,
    val ip: String,
    val advertisingType: Int,
    val area: String
) {
    suspend operator fun invoke() {
        // Only the request runs on IO. The LiveData writes below happen after withContext returns,
        // on the caller's dispatcher, so this must be called from the main thread.
        val response = withContext(Dispatchers.IO) {
            // Clearing first keeps urls left over from an earlier edit out of this request.
            viewModel.linkUrls.clear()
            for (url in editChoiceImgList) {
                viewModel.linkUrls.add(url)
            }
            val body = MainRepository.assembleRequestBody(
                EditRedpacketReq(
                    redPacketId,
                    viewModel.linkUrls,
                    content,
                    type,
                    distance,
                    province,
                    city,
                    poiAddress,
                    address,
                    lat,
                    lon,
                    ip,
                    advertisingType,
                    area
                )
            )
            viewModel.repository.editRedpacket(body)
        }
        response.executeResponse(
            {

                viewModel.respEditRedpacket.value = response
            },
            {
                viewModel.errorMsg.value = response.msg
            })

    }
}
