/*
 * Publishes a red packet in one suspend call, feeding the result of an upload flow from the view
 * model into its publish step and routing the final response into the view model's observable
 * fields. The upload and publish steps run on Dispatchers.IO, while catch and collect run in the
 * caller's context. A thrown exception and both response branches each clear model.linkUrls.
 */
package com.velnetia.cat.viewmodel.main

import com.blankj.utilcode.util.LogUtils
import com.velnetia.cat.model.executeResponse
import com.velnetia.cat.utils.ToastUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody

internal class SendRedPacketTask(
    private val model: MainViewModel,
    private val part: List<MultipartBody.Part>?,
    private val content: String,
    private val type: Int,
    private val distance: Double,
    private val province: String,
    private val city: String,
    private val poiAddress: String,
    private val address: String,
    private val lat: Double,
    private val lon: Double,
    private val userId: Long,
    private val amount: Double,
    private val number: Int,
    private val ip: String,
    private val advertisingType: Int,
    private val area: String
) {

    suspend fun run() {
        model.launchFlow {
            // Uploads the pictures first; their links then go out with the publish request.
            model.sendRedPacketUpload(part!!)
        }.flatMapConcat {
            // flatMapConcat passes each upload result on, in order, to build the publish flow.
            model.handleSendRedPacketResponse(it, content, type, distance, province, city, poiAddress,
                address, lat, lon, amount, number, ip, userId, advertisingType, area)
        }.onStart {

        }.flowOn(Dispatchers.IO)
            .onCompletion {

            }
            .catch {
                // catch only sees exceptions thrown upstream, not ones thrown inside the collect
                // block below.
                LogUtils.d(it.toString())
                model.linkUrls.clear()
                withContext(Dispatchers.IO) {
                    ToastUtils.showShort(it.toString())
                }
            }.collect {
                executeResponse(it, {
                    model.respCashPublist.value = it.data
                    model.linkUrls.clear()
                }, {
                    model.errorMsg.value = it.msg
                    model.linkUrls.clear()
                })
            }
    }
}
