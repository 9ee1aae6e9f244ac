package com.velnetia.cat.viewmodel.person

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.velnetia.cat.model.executeResponse
import com.velnetia.cat.model.repository.PersonRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.RequestBody

class PersonViewModel : BaseViewModel() {


    /**
     * Built on first request, not when the view model is created.
     */
    val repository by lazy { PersonRepository() }

    fun getMessage(body: RequestBody) {
        // This coroutine is cancelled when the view model is cleared, so a late response is never
        // published.
        viewModelScope.launch {
            // The request runs on the IO dispatcher. Afterwards the coroutine resumes on
            // viewModelScope's main dispatcher, so setting value below is valid without postValue.
            val response = withContext(Dispatchers.IO) {
                repository.getMessage(body)
            }
            executeResponse(
                response,
                { (respGetMessage as MutableLiveData).value = response.data },
                { errorMsg.value = response.msg }
            )
        }
    }

    fun getMessageCount() {
        viewModelScope.launch {
            val response = withContext(Dispatchers.IO) {
                repository.getMessageCount()
            }
            executeResponse(
                response,
                { (respGetMessageCountResp as MutableLiveData).value = response.data },
                { errorMsg.value = response.msg }
            )
        }
    }

    fun getMyInvitees() {
        viewModelScope.launch {
            val response = withContext(Dispatchers.IO) {
                repository.getMyInvitees()
            }
            executeResponse(
                response,
                { (respGetMyInvitees as MutableLiveData).value = response.data },
                { errorMsg.value = response.msg }
            )
        }
    }
}
