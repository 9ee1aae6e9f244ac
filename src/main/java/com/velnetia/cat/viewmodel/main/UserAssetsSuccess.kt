package com.velnetia.cat.viewmodel.main

import androidx.lifecycle.MutableLiveData

import com.velnetia.cat.model.api.CatResponse

/**
 * 读取用户资产信息成功数据变量
 */
suspend fun MainViewModel.userAssetsSuccess(response: CatResponse<*>) {
    (respUserAssets as MutableLiveData<Any?>).value = response.data
}
