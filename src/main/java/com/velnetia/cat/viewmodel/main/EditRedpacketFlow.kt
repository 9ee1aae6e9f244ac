/*
 * Edits a red packet through two chained network flows: first it uploads the multipart image
 * parts, then it sends the edit request with the merged image url list. flatMapConcat starts the
 * edit only after the upload emits, so the viewModel's shared linkUrls is rebuilt before the
 * request reads it. Exceptions from upstream set errorMsg. A finished response goes through
 * executeResponse, which puts it in respEditRedpacket or puts its msg in errorMsg.
 */
package com.velnetia.cat.viewmodel.main

import com.velnetia.cat.model.bean.req.EditRedpacketReq
import com.velnetia.cat.model.executeResponse
import com.velnetia.cat.model.repository.MainRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import okhttp3.MultipartBody

/**
 * Carries every field of the edit. viewModel provides the repository, the shared linkUrls list and
 * the LiveData that receive results.
 */
class EditRedpacketFlow(
    private val viewModel: MainViewModel,
    val part: List<MultipartBody.Part>,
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
    // Uploads the new images first, then submits the edit with the old and new image urls.
    suspend operator fun invoke() {
        viewModel.launchFlow { viewModel.repository.onPostUpload(part) }
            .flatMapConcat { uploadResponse ->
                viewModel.linkUrls.clear()
                // Kept image urls go first and in order. Uploaded urls are appended after them:
                // kept [a, b] plus uploaded [c] gives [a, b, c].
                for (url in editChoiceImgList) {
                    viewModel.linkUrls.add(url)
                }
                // When the upload response has null data, only the kept urls are sent.
                uploadResponse.data?.let { viewModel.linkUrls.addAll(it.list) }
                viewModel.launchFlow {
                    viewModel.repository.editRedpacket(
                        MainRepository.assembleRequestBody(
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
                    )
                }
            }
            .onStart { }
            .flowOn(Dispatchers.IO)
            .onCompletion { }
            .catch { viewModel.errorMsg.value = it.message }
            .collect { response ->
                response.executeResponse(
                    {
                        // The whole response is stored, not only its data.
                        viewModel.respEditRedpacket.value = response
                    },
                    {
                        viewModel.errorMsg.value = response.msg
                    })
            }
    }
}
