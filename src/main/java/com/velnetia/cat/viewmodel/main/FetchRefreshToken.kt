/*
 * Hands the refresh-token request body straight to the repository.
 */
package com.velnetia.cat.viewmodel.main

import okhttp3.RequestBody

internal suspend fun MainViewModel.fetchRefreshToken(body: RequestBody) =
    repository.refreshToken(body)
