/*
 * Loads system data on the IO dispatcher, then lets executeResponse store either the data in
 * respGetSystem or the message in errorMsg.
 */
package com.velnetia.cat.viewmodel.person

import com.velnetia.cat.model.executeResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun PersonViewModel.getSystem() {
    val response = withContext(Dispatchers.IO){ repository.getSystem() }
    executeResponse(response,{ respGetSystem.value = response.data },{ errorMsg.value = response.msg })
}
