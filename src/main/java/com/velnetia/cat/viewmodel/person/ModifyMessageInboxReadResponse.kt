package com.velnetia.cat.viewmodel.person

import com.velnetia.cat.model.repository.PersonRepository
import okhttp3.RequestBody

/**
 * 设置站内信为已读
 */
suspend fun modifyMessageInboxReadResponse(repository: PersonRepository, body: RequestBody) = repository.modifyMessageInboxRead(body)
