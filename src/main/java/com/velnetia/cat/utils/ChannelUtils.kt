/*
 * Reads the UMENG_CHANNEL meta-data value from this app's own manifest entry, returning an empty
 * string when the package lookup fails.
 */
package com.velnetia.cat.utils

import android.content.Context
import android.content.pm.PackageManager

class ChannelUtils {
    companion object {
        fun getChannel(context: Context): String? {
            return try {
                context.packageManager
                    .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                    .metaData.getString("UMENG_CHANNEL")
            } catch (e: PackageManager.NameNotFoundException) {
                ""
            }
        }
    }
}
