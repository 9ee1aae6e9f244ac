/*
 * Waits three seconds, cancels the gold animation timer, then requests the cooling time on an IO
 * coroutine.
 */
package com.velnetia.cat.activity.main

import java.util.Timer
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 3秒后取消金币动画定时器，再在IO线程获取冷却时间
 */
internal suspend fun CoroutineScope.cancelGoldTimer(
    activity: MainActivity,
    timer: Ref.ObjectRef<Timer?>
) {

    delay(3000)
    // Throws if the timer reference was never set.
    timer.element!!.cancel()
    launch(Dispatchers.IO) {
        activity.viewModel.getCoolingTime()
    }
}
