package com.velnetia.cat.viewmodel.person

import com.velnetia.cat.model.executeResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody

/**
 * 上传
 */
suspend fun PersonViewModel.onPostUploadCoroutine(part: List<MultipartBody.Part>) {
    // postValue can be called from any thread.
    defUI.showDialog.postValue(null)
    try {
        val response = withContext(Dispatchers.IO) {
            onPostUploadResponse(repository, part)
        }
        executeResponse(
            response,
            { onPostUploadSuccess(response) },
            { onPostUploadError(response) })
    } finally {
        // Dismissed after the success or error handler has run, or when the upload throws.
        defUI.dismissDialog.postValue(null)
    }
}
