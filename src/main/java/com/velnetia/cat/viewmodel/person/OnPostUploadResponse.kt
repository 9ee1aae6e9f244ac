package com.velnetia.cat.viewmodel.person

import com.velnetia.cat.model.repository.PersonRepository
import okhttp3.MultipartBody

/**
 * 上传
 */
suspend fun onPostUploadResponse(
    repository: PersonRepository,
    part: List<MultipartBody.Part>
) = repository.onPostUpload(part)
