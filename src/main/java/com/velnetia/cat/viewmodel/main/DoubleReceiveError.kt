/*
 * Callable object that copies a captured response's msg into the view model's errorMsg when
 * invoked.
 */
package com.velnetia.cat.viewmodel.main

import com.velnetia.cat.model.api.CatBaseResponse

class DoubleReceiveError(private val model: MainViewModel
                           , private val response: CatBaseResponse) {
    operator fun invoke() {
        model.errorMsg.value = response.msg
    }
}
