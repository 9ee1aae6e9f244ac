/*
 * Waits three seconds inside a coroutine, then restarts the whole app through AppUtils.
 */
package com.velnetia.cat.activity.main

import com.blankj.utilcode.util.AppUtils
import kotlinx.coroutines.delay

suspend fun relaunchAppAfterDelay() {
    delay(3000L)
    AppUtils.relaunchApp()
}
