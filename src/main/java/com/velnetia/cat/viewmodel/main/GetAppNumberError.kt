/*
 * Reports a failed app-number request by putting the response's msg into the task viewModel's
 * errorMsg.
 */
package com.velnetia.cat.viewmodel.main

import com.velnetia.cat.model.api.CatResponse

class GetAppNumberError(
    private val task: GetAppNumberTask,
    private val response: CatResponse<*>
) {
    suspend operator fun invoke() {
        task.viewModel.errorMsg.value = response.msg
    }
}
