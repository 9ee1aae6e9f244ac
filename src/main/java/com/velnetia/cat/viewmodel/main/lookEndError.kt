/*
 * Copies a failed look-end response's message into the view model's errorMsg.
 */
package com.velnetia.cat.viewmodel.main

import com.velnetia.cat.model.api.CatBaseResponse

suspend fun lookEndError(viewModel: MainViewModel, response: CatBaseResponse) {
    viewModel.errorMsg.value = response.msg
}
