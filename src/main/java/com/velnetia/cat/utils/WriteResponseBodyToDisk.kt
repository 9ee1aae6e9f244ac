/*
 * Copies an OkHttp response body into a fixed file on an IO coroutine, reporting start, progress,
 * finish or error to a DownloadApkListener on the main thread. The download function drives the
 * read-write loop, makeFile supplies the target path, and the finally block closes both streams
 * once the copy ends or fails.
 */
package com.velnetia.cat.utils

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.PathUtils
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody

fun WriteResponseBodyToDisk(
    body: ResponseBody,
    viewModelScope: CoroutineScope,
    downloadListener: DownloadApkListener
) {
    viewModelScope.launch(Dispatchers.IO) {
        // 回调在主线程执行
        withContext(Dispatchers.Main) {
            downloadListener.onStart()
        }
        var inputStream: InputStream? = null
        var outputStream: OutputStream? = null

        try {
            try {
                val file = makeFile()
                inputStream = body.byteStream()
                // makeFile returns null only when building the File throws; the !! then throws
                // into the outer catch, which reports onError.
                outputStream = FileOutputStream(file!!)

                try {
                    val fileSize = body.contentLength()
                    val buffer = ByteArray(8192)
                    var downloadedSize = 0L

                    var lastNotifiedPercent = 0

                    while (true) {
                        val read = inputStream?.read(buffer) ?: -1
                        if (read == -1) break

                        outputStream?.write(buffer, 0, read)
                        downloadedSize += read

                        // 优化进度更新频率
                        val currentPercent = ((downloadedSize * 100L) / fileSize).toInt()
                        // Progress is sent only when the whole-number percent rises: with
                        // 1,000,000 bytes, the chunk reaching 10,000 bytes sends onProgress(1),
                        // and later chunks below 20,000 send nothing.
                        if (currentPercent > lastNotifiedPercent) {
                            lastNotifiedPercent = currentPercent
                            val progress = (downloadedSize.toDouble() / fileSize) * 100
                            withContext(Dispatchers.Main) {
                                downloadListener.onProgress(progress.toInt())
                            }
                        }
                    }

                    withContext(Dispatchers.Main) {
                        downloadListener.onFinish(file.path)
                    }
                    outputStream?.flush()
                } catch (ex: Exception) {

                    // 记录日志
                    LogUtils.e(ex)
                    withContext(Dispatchers.Main) {
                        // Failures while reading or writing are logged and then forwarded; the
                        // outer catch below reports failures in opening the file or streams
                        // without logging them.
                        downloadListener.onError("${ex.message}")
                    }
                }
            } catch (ex: Exception) {
                withContext(Dispatchers.Main) {
                    downloadListener.onError("${ex.message}")
                }
            }
        } finally {
            // 确保资源释放
            inputStream?.close()
            outputStream?.close()
        }
    }
}

private fun makeFile(): File? {
    return try {
        // The name is fixed, so each download overwrites the previous file in the app's external
        // download directory.
        File("${PathUtils.getExternalAppDownloadPath()}/AmusingCat.apk")
    } catch (e: Exception) {

        // 记录文件创建失败日志
        LogUtils.e(e)
        null
    }
}
