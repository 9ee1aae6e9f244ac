/*
 * Stores the whole successful retract response in respRetract.
 */
package com.velnetia.cat.viewmodel.main

import com.velnetia.cat.model.api.CatBaseResponse

internal fun MainViewModel.retractSuccess(response: CatBaseResponse) {
    respRetract.value = response
}
