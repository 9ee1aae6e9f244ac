/*
 * Stores the CatBaseResponse given at construction in the view model's respIncomeTransferBalance
 * when update is called.
 */
package com.velnetia.cat.viewmodel.person

import com.velnetia.cat.model.api.CatBaseResponse

class IncomeTransferBalanceUpdate(
    private val viewModel: PersonViewModel,
    private val response: CatBaseResponse,
) {

    fun update() {
        viewModel.respIncomeTransferBalance.value = response
    }
}
