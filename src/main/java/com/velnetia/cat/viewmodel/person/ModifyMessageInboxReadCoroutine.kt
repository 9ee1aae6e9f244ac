/*
 * Marks an inbox message as read by calling the repository on the IO dispatcher.
 */
package com.velnetia.cat.viewmodel.person

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.RequestBody
import com.velnetia.cat.model.executeResponse

/**
 * 设置站内信为已读
 */
suspend fun PersonViewModel.modifyMessageInboxReadCoroutine(body: RequestBody) {
    val response = withContext(Dispatchers.IO) {
        modifyMessageInboxReadResponse(repository, body)
    }
    // Each handler object is built with this view model and the response, then invoked.
    executeResponse(
        response,
        { ModifyMessageInboxReadSuccess(this@modifyMessageInboxReadCoroutine, response)() },
        { ModifyMessageInboxReadError(this@modifyMessageInboxReadCoroutine, response)() }
    )
}
