/*
 * Wraps model.repository.incomeTransferBalance so that IncomeTransferBalance can run it inside
 * withContext(Dispatchers.IO).
 */
package com.velnetia.cat.viewmodel.person

class IncomeTransferBalanceRequest(private val model: PersonViewModel) {

    suspend operator fun invoke() = model.repository.incomeTransferBalance()

}
