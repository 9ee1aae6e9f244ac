/*
 * Fetches friend detail over the network and routes the result: the data goes to
 * respGetFriendsDetail, or the server msg goes to errorMsg.
 */
package com.velnetia.cat.viewmodel.person

import com.velnetia.cat.model.api.CatResponse
import com.velnetia.cat.model.bean.resp.GetBalanceDetailResp
import com.velnetia.cat.model.executeResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.RequestBody

/**
 * 获取好友详情
 */
suspend fun PersonViewModel.requestFriendsDetail(body: RequestBody) {
    // Only the repository call runs on IO; the value assignments below run after it returns, on
    // the caller's dispatcher.
    val response = withContext(Dispatchers.IO) { repository.getFriendsDetail(body) }
    executeResponse(
        response,
        { friendsDetailSuccess(this@requestFriendsDetail, response) },
        { errorMsg.value = response.msg }
    )
}

fun friendsDetailSuccess(viewModel: PersonViewModel, response: CatResponse<GetBalanceDetailResp>) {
    viewModel.respGetFriendsDetail.value = response.data
}
