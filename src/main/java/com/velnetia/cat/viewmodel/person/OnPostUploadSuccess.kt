package com.velnetia.cat.viewmodel.person

import androidx.lifecycle.MutableLiveData
import com.velnetia.cat.model.api.CatResponse

/**
 * 上传 成功
 */
fun PersonViewModel.onPostUploadSuccess(response: CatResponse) {
    (respOnPostUpload as MutableLiveData).value = response.data
}
