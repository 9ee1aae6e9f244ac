/*
 * Publishes a successful app-number response's data to respGetAppNumber. The cast to
 * MutableLiveData<Any?> lets the untyped CatResponse<*> data be assigned.
 */
package com.velnetia.cat.viewmodel.main

import androidx.lifecycle.MutableLiveData
import com.velnetia.cat.model.api.CatResponse

class GetAppNumberSuccess(
    private val task: GetAppNumberTask,
    private val response: CatResponse<*>
) {
    suspend operator fun invoke() {
        @Suppress("UNCHECKED_CAST")
        (task.viewModel.respGetAppNumber as MutableLiveData<Any?>).value = response.data
    }
}
