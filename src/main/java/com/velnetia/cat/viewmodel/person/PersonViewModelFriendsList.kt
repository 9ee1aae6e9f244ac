/*
 * Loads the friends list on the IO dispatcher and passes two blocks to executeResponse: one stores
 * response.data in respFriendsList, the other copies response.msg into errorMsg.
 */
package com.velnetia.cat.viewmodel.person

import com.velnetia.cat.model.executeResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.RequestBody

/**
 * 获取好友列表
 */
suspend fun PersonViewModel.requestFriendsList(body: RequestBody) {
    val response = withContext(Dispatchers.IO) { repository.getFriendsList(body) }
    executeResponse(
        response,
        { respFriendsList.value = response.data },
        { errorMsg.value = response.msg }
    )
}
