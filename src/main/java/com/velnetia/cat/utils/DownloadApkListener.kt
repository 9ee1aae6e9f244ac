/*
 * Callback contract for reporting an APK download's start, progress, finished file path and error
 * message.
 */
package com.velnetia.cat.utils

interface DownloadApkListener {
    /**
     * 开始下载
     */
    fun onStart()

    /**
     * 下载进度
     */
    fun onProgress(progress: Int)

    /**
     * 下载完成
     */
    fun onFinish(path: String)

    /**
     * 下载出错
     */
    fun onError(msg: String)

}
