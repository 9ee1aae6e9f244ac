/*
 * Loads user assets from the repository off the main thread, then passes the response to
 * executeResponse with one lambda for respUserAssets and one for errorMsg.
 */
package com.velnetia.cat.viewmodel.main

import androidx.lifecycle.viewModelScope
import com.velnetia.cat.model.executeResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

fun MainViewModel.getUserAssets(){
      viewModelScope.launch {
          // The repository call runs on Dispatchers.IO and suspends this coroutine until it
          // returns.
          val response = withContext(Dispatchers.IO) {
              repository.getUserAssets()
          }
          response.executeResponse({
              respUserAssets.value = response.data
          },{
              errorMsg.value = response.msg
          }
          )
      }
  }
