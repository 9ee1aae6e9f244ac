package com.velnetia.cat.viewmodel.person

import com.velnetia.cat.model.repository.PersonRepository
import okhttp3.RequestBody

/**
 * 手机号验证
 */
suspend fun telphoneVerifyResponse(repository: PersonRepository, body: RequestBody) =
    repository.telphoneVerify(body)
