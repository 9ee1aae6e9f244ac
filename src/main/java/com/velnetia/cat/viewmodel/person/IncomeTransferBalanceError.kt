/*
 * Error callback for the balance transfer that writes the response's msg into model.errorMsg and
 * replaces any earlier message.
 */
package com.velnetia.cat.viewmodel.person

import com.velnetia.cat.model.api.CatBaseResponse

class IncomeTransferBalanceError(
    private val model: PersonViewModel,
    private val response: CatBaseResponse
) {

    suspend operator fun invoke() {
        model.errorMsg.value = response.msg
    }

}
