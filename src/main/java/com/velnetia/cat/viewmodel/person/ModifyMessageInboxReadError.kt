/*
 * Error callback that writes the response's msg into model.errorMsg, the same holder
 * IncomeTransferBalanceError sets, so whichever writes last wins.
 */
package com.velnetia.cat.viewmodel.person

import com.velnetia.cat.model.api.CatBaseResponse

class ModifyMessageInboxReadError(
    private val model: PersonViewModel,
    private val response: CatBaseResponse
) {

    suspend operator fun invoke() {
        model.errorMsg.value = response.msg
    }

}
