/*
 * Passes the caller's list of multipart parts unchanged to the service's onPostUpload call and
 * returns its result.
 */
package com.velnetia.cat.model.repository

import com.velnetia.cat.model.api.CatRetrofitClient
import okhttp3.MultipartBody

suspend fun onPostUpload(part: List<MultipartBody.Part>) = CatRetrofitClient.service.onPostUpload(part)
