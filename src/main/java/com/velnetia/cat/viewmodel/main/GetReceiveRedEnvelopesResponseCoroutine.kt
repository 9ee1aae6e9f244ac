/*
 * Runs the repository's red envelopes list request with the stored body and returns its result
 * directly.
 */
package com.velnetia.cat.viewmodel.main

import okhttp3.RequestBody

internal class GetReceiveRedEnvelopesResponseCoroutine(
    private val viewModel: MainViewModel,
    private val body: RequestBody
) {
    suspend operator fun invoke() = viewModel.repository.getReceiveRedEnvelopesList(body)

}
