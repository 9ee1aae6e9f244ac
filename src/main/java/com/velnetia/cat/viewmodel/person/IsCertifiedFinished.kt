package com.velnetia.cat.viewmodel.person

class IsCertifiedFinished {
    /**
     * Failure handler for IsCertified: does nothing, so a failed check leaves the model unchanged.
     */
    suspend fun invoke() {
    }
}
