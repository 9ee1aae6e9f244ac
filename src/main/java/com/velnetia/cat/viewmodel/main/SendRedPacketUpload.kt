package com.velnetia.cat.viewmodel.main

import okhttp3.MultipartBody

/**
 * 上传图片
 * @receiver MainViewModel
 * @param part List<MultipartBody.Part>
 */
internal suspend fun MainViewModel.sendRedPacketUpload(part: List<MultipartBody.Part>) =
    repository.onPostUpload(part)
