package com.velnetia.cat.viewmodel.person

import androidx.lifecycle.MutableLiveData
import com.velnetia.cat.model.api.CatResponse
import com.velnetia.cat.model.bean.resp.OnPostUploadResp

/**
 * 上传 成功
 */
fun PersonViewModel.onPostUploadSuccess(response: CatResponse<OnPostUploadResp>) {
    (respOnPostUpload as MutableLiveData).value = response.data
}
