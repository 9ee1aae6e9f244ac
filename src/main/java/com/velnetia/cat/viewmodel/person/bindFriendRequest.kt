/*
 * Sends a friend-binding body through the repository and publishes the whole response to
 * respBindFriend, or only its msg to errorMsg.
 */
package com.velnetia.cat.viewmodel.person

import com.velnetia.cat.model.executeResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.RequestBody

//绑定好友
suspend fun PersonViewModel.bindFriendRequest(
    body: RequestBody
) {
    // The repository call runs on Dispatchers.IO, and the assignments below happen after control
    // returns to the caller's context.
    val response =
        withContext(Dispatchers.IO) {
            repository.bindFriend(
                body
            )
        }
    executeResponse(
        response, { respBindFriend.value = response },{
            errorMsg.value = response.msg
        }
    )
}
