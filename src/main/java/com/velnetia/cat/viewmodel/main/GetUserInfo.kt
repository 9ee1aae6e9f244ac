/*
 * Loads user info from the repository on the IO dispatcher and routes the response into
 * respUserInfo or errorMsg through executeResponse.
 */
package com.velnetia.cat.viewmodel.main

import androidx.lifecycle.viewModelScope
import com.velnetia.cat.model.executeResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

fun MainViewModel.getUserInfo(){
       // viewModelScope cancels this coroutine when the ViewModel is cleared, so a response that
       // arrives later is never stored.
       viewModelScope.launch {
           val response = withContext(Dispatchers.IO) {
               repository.getUserInfo()
           }
           response.executeResponse({
               respUserInfo.value = response.data
           },{
               errorMsg.value = response.msg
           }
           )
       }
   }
