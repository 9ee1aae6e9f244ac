/*
 * Loads user assets through the view model's repository, then stores either the data or the
 * message on the view model.
 */
package com.velnetia.cat.viewmodel.person

import com.velnetia.cat.model.executeResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UserAssetsFetcher(private val viewModel: PersonViewModel) {

    suspend fun fetch() {
        // withContext resumes on the caller's dispatcher, so the assignments below run outside the
        // IO pool.
        val response = withContext(Dispatchers.IO) {
            viewModel.repository.getUserAssets()
        }
        executeResponse(response, {
            viewModel.respUserAssets.value = response.data
        }, {
            viewModel.errorMsg.value = response.msg
        })
    }
}
