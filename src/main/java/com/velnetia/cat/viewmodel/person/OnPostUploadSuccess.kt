/*
 * Stores the payload of a successful upload response in respOnPostUpload, replacing any earlier
 * value.
 */
package com.velnetia.cat.viewmodel.person

import com.velnetia.cat.model.api.CatResponse
import com.velnetia.cat.model.bean.resp.OnPostUploadResp

/**
 * 上传 成功
 */
fun PersonViewModel.onPostUploadSuccess(response: CatResponse<OnPostUploadResp>) {
    respOnPostUpload.value = response.data
}
