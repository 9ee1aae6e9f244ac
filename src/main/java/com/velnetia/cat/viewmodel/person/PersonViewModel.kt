package com.velnetia.cat.viewmodel.person

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velnetia.cat.model.executeResponse
import com.velnetia.cat.model.repository.PersonRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PersonViewModel(val repository: PersonRepository) : ViewModel() {
    /**
     * Exposed as read-only LiveData. Only this class writes to it, by casting back to
     * MutableLiveData, which works because each one is created mutable.
     */
    val respFriendCodeUrl: LiveData<Any> = MutableLiveData<Any>()
    val respGetCodeUserInfo: LiveData<Any> = MutableLiveData<Any>()
    val respGetFriendsDetail: LiveData<Any> = MutableLiveData<Any>()
    //请求失败
    val errorMsg= MutableLiveData<String>()

    fun getCodeUrl(friendCode:String){
        viewModelScope.launch {
            // The call runs on IO, and the result returns to viewModelScope's main dispatcher,
            // where setting value is allowed. Clearing the ViewModel cancels the request.
            val response = withContext(Dispatchers.IO) {
                repository.getCodeUrl(friendCode)
            }
            executeResponse(response, {
                (respFriendCodeUrl as MutableLiveData<Any>).value=response.data
            }, {
                // All three requests share errorMsg, so the latest failure overwrites earlier
                // ones.
                errorMsg.value=response.msg
            })
        }
    }

    fun getCodeUserInfo(code:String){
        viewModelScope.launch {
            val response = withContext(Dispatchers.IO) {
                repository.getCodeUserInfo(code)
            }
            executeResponse(response, {
                (respGetCodeUserInfo as MutableLiveData<Any>).value=response.data
            }, {
                errorMsg.value=response.msg
            })
        }
    }

    fun getFriendsDetail(){
        viewModelScope.launch {
            val response = withContext(Dispatchers.IO) {
                repository.getFriendsDetail()
            }
            executeResponse(response, {
                (respGetFriendsDetail as MutableLiveData<Any>).value=response.data
            }, {
                errorMsg.value=response.msg
            })
        }
    }
}
