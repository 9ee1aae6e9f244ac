package com.velnetia.cat.utils

import android.content.Context

/**
 * Screen sizes in dp, as the ad SDK's express view sizes take them.
 */
object UIUtils {
    fun getScreenWidthDp(context: Context): Float =
        context.resources.displayMetrics.run { widthPixels / density }

    fun getScreenHeightDp(context: Context): Float =
        context.resources.displayMetrics.run { heightPixels / density }
}
