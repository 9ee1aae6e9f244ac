/*
 * Passes the multipart parts straight to repository.onPostUpload and returns its result, without
 * switching dispatcher.
 */
package com.velnetia.cat.viewmodel.main

import okhttp3.MultipartBody

suspend fun MainViewModel.uploadEditRedpacketPart(part: List<MultipartBody.Part>) = repository.onPostUpload(part)
