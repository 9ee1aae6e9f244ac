/*
 * Forwards code to model.repository.isCertified, and IsCertified runs this call inside
 * withContext(Dispatchers.IO).
 */
package com.velnetia.cat.viewmodel.person

class IsCertifiedRequest(private val model: PersonViewModel, private val code: String) {
    suspend fun invoke() = model.repository.isCertified(code)
}
