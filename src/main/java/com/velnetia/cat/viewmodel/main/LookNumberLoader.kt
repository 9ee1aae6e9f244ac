/*
 * Fetches the look number from the view model's repository on Dispatchers.IO, then gives
 * executeResponse two lambdas that pass the whole response to the view model's success and error
 * handlers.
 */
package com.velnetia.cat.viewmodel.main

import com.velnetia.cat.model.executeResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LookNumberLoader(private val viewModel: MainViewModel) {

    suspend fun load() {
        val response = withContext(Dispatchers.IO) { viewModel.repository.getLookNumber() }
        executeResponse(response, { viewModel.getLookNumberSuccess(response) }, { viewModel.getLookNumberError(response) })
    }
}
