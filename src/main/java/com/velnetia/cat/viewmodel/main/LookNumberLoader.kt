package com.velnetia.cat.viewmodel.main

import com.velnetia.cat.model.executeResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LookNumberLoader(private val viewModel: MainViewModel) {

    suspend fun load() {
        val response = withContext(Dispatchers.IO) { viewModel.repository.getLookNumber() }
        // Both onLookNumber calls run before executeResponse, whatever branch it then takes.
        executeResponse(response, onLookNumberSuccess(viewModel, response), onLookNumberFailure(viewModel, response))
    }
}
