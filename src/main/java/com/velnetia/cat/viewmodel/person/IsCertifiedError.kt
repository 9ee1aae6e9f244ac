/*
 * Failure callback for IsCertified. Its invoke body is empty, so it changes no view-model state.
 */
package com.velnetia.cat.viewmodel.person

class IsCertifiedError {
    suspend fun invoke() {
    }
}
