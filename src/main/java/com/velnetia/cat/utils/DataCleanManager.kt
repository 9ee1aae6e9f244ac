package com.velnetia.cat.utils

import android.content.Context
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.FileUtils

/**
 * The app's cache: its internal and external cache folders (the HTTP and image caches live there).
 */
object DataCleanManager {
    private fun cacheDirs(context: Context) = listOfNotNull(context.cacheDir, context.externalCacheDir)

    /** The cache's size as readable text, e.g. "1.25MB". */
    fun getTotalCacheSize(context: Context): String =
        ConvertUtils.byte2FitMemorySize(cacheDirs(context).sumOf { FileUtils.getLength(it) }, 2)

    /** Deletes what the cache folders hold, keeping the folders. */
    fun clearAllCache(context: Context) {
        cacheDirs(context).forEach { FileUtils.deleteAllInDir(it) }
    }
}
