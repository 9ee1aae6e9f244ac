/*
 * Copies only the response's msg into PersonViewModel's errorMsg.
 */
package com.velnetia.cat.viewmodel.person

import com.velnetia.cat.model.api.CatBaseResponse

fun PersonViewModel.bindFriendError(response: CatBaseResponse) {
    errorMsg.value = response.msg
}
