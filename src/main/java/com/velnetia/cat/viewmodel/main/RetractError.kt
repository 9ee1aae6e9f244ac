/*
 * Copies a failed retract response's msg into errorMsg.
 */
package com.velnetia.cat.viewmodel.main

import com.velnetia.cat.model.api.CatBaseResponse

internal fun MainViewModel.retractError(response: CatBaseResponse) {
    errorMsg.value = response.msg
}
