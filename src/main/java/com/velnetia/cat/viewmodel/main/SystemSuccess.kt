package com.velnetia.cat.viewmodel.main

import androidx.lifecycle.MutableLiveData

import com.velnetia.cat.model.api.CatResponse

/**
 * 读取系统信息成功数据变量
 */
suspend fun MainViewModel.systemSuccess(response: CatResponse<*>) {
    (respGetSystem as MutableLiveData<Any?>).value = response.data
}
