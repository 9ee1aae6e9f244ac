/*
 * Reports a failed upload by copying the response message to errorMsg.
 */
package com.velnetia.cat.viewmodel.person

import com.velnetia.cat.model.api.CatResponse

/**
 * 上传 失败
 */
fun PersonViewModel.onPostUploadError(response: CatResponse<*>) {
    errorMsg.value = response.msg
}
