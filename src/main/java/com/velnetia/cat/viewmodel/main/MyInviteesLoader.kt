package com.velnetia.cat.viewmodel.main

import androidx.lifecycle.MutableLiveData
import com.velnetia.cat.model.executeResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MyInviteesLoader(private val viewModel: MainViewModel) {

    suspend fun load() {
        val response = withContext(Dispatchers.IO) { viewModel.repository.getMyInvitees() }
        // The cast requires the exposed LiveData to be a MutableLiveData instance, else it throws
        // ClassCastException.
        executeResponse(response, {
            (viewModel.respGetMyInvitees as MutableLiveData<Any?>).value = response.data
        }, {
            viewModel.errorMsg.value = response.msg
        })
    }
}
