/*
 * Forwards the request body to the repository's LookEnd call and returns its result.
 */
package com.velnetia.cat.viewmodel.main

import okhttp3.RequestBody

suspend fun lookEndResponse(viewModel: MainViewModel, body: RequestBody) =
    viewModel.repository.LookEnd(body)
