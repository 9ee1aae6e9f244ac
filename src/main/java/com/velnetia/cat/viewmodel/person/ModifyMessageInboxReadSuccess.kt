/*
 * Success callback that stores the entire response object in model.respModifyMessageInboxRead,
 * replacing the previous value.
 */
package com.velnetia.cat.viewmodel.person

import com.velnetia.cat.model.api.CatBaseResponse

class ModifyMessageInboxReadSuccess(private val model: PersonViewModel, private val response: CatBaseResponse) {

    suspend operator fun invoke() {
        model.respModifyMessageInboxRead.value = response
    }

}
