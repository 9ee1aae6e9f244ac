/*
 * Sends the stored request body to the repository's profit ranking call on the IO dispatcher;
 * executeResponse then routes the response, putting its data in respProfitRanking or its message
 * in errorMsg.
 */
package com.velnetia.cat.viewmodel.main

import com.velnetia.cat.model.executeResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.RequestBody

//排行榜接口
internal class GetProfitRankingCoroutine(
    private val viewModel: MainViewModel,
    private val body: RequestBody
) {

    suspend operator fun invoke() {
        val response = withContext(Dispatchers.IO) { viewModel.repository.getProfitRanking(body) }
        executeResponse(response,
            { viewModel.respProfitRanking.value = response.data },
            { viewModel.errorMsg.value = response.msg })
    }
}
