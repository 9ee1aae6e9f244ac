/*
 * Uploads the given multipart parts through the repository on the IO dispatcher, then routes the
 * response into respOnPostUpload or errorMsg using executeResponse.
 */
package com.velnetia.cat.viewmodel.main

import androidx.lifecycle.viewModelScope
import com.velnetia.cat.model.executeResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody

fun MainViewModel.onPostUpload(part: MutableList<MultipartBody.Part>){
        viewModelScope.launch {
            val response = withContext(Dispatchers.IO) {
                repository.onPostUpload(part)
            }
            // This runs after withContext returns, back on viewModelScope's main dispatcher, so
            // both result fields are set from that thread.
            response.executeResponse({
                respOnPostUpload.value = response.data
            },{
                errorMsg.value = response.msg
            }
            )
        }
    }
