@file:JvmMultifileClass
@file:JvmName("MainRepositoryKt")

package com.velnetia.cat.model.repository

import com.velnetia.cat.model.api.CatRetrofitClient

/**
 * 下载新版本APK
 * @param url 下载链接
 */
suspend fun downloadNewApk(url: String) = CatRetrofitClient.fileService.downloadFile(url)
