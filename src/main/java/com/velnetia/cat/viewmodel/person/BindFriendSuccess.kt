/*
 * Stores the whole response, not just its msg, in PersonViewModel's respBindFriend.
 */
package com.velnetia.cat.viewmodel.person

import com.velnetia.cat.model.api.CatBaseResponse

fun PersonViewModel.bindFriendSuccess(response: CatBaseResponse) {
    respBindFriend.value = response
}
