/*
 * Copies a response's message into errorMsg and ignores its data.
 */
package com.velnetia.cat.viewmodel.main

import com.velnetia.cat.model.api.CatResponse

suspend fun MainViewModel.getLookNumberError(response: CatResponse<*>){
    errorMsg.value =response.msg
}
