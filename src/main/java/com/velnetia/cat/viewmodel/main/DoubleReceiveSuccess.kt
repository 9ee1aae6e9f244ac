/*
 * Callable object that publishes a captured response to respDoubleReceive when invoked;
 * constructing it changes nothing.
 */
package com.velnetia.cat.viewmodel.main

import com.velnetia.cat.model.api.CatBaseResponse

class DoubleReceiveSuccess(private val model: MainViewModel
                           , private val response: CatBaseResponse) {
    operator fun invoke() {
        model.respDoubleReceive.value = response
    }
}
