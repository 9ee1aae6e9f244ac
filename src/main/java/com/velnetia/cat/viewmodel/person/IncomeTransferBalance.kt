/*
 * Runs IncomeTransferBalanceRequest on the IO dispatcher, then passes its response to
 * executeResponse with two callbacks, one building IncomeTransferBalanceUpdate and one building
 * IncomeTransferBalanceError, both from that same response.
 */
package com.velnetia.cat.viewmodel.person

import com.velnetia.cat.model.executeResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class IncomeTransferBalance(private val model: PersonViewModel) {

    suspend fun invoke() {
        // withContext suspends here until the repository call returns, so response is complete
        // before executeResponse receives it.
        val response = withContext(Dispatchers.IO) { IncomeTransferBalanceRequest(model)() }
        executeResponse(
            response,
            { IncomeTransferBalanceUpdate(model, response).update() },
            { IncomeTransferBalanceError(model, response)() }
        )
    }

}
