package com.velnetia.cat.viewmodel.main

import okhttp3.RequestBody

/**
 * Returns the repository result unchanged, with no dispatcher switch or response handling.
 */
suspend fun MainViewModel.uploadEditRedpacketPart(part: List<RequestBody>) = repository.onPostUpload(part)
