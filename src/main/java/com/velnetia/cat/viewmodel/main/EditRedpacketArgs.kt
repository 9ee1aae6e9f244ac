package com.velnetia.cat.viewmodel.main

import okhttp3.MultipartBody

/**
 * What MainViewModel.editRedpacket(part, …) hands to the steps of its flow: editChoiceImgList is
 * a copy, trimmed to the http links once the upload is back.
 */
internal class EditRedpacketArgs(
    val viewModel: MainViewModel,
    val part: List<MultipartBody.Part>,
    val editChoiceImgList: MutableList<String>,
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
)
