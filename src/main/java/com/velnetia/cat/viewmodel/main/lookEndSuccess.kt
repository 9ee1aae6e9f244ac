/*
 * Publishes the whole successful look-end response through the view model's respLookEnd.
 */
package com.velnetia.cat.viewmodel.main

import com.velnetia.cat.model.api.CatBaseResponse

suspend fun lookEndSuccess(viewModel: MainViewModel, response: CatBaseResponse) {
    viewModel.respLookEnd.value = response
}
