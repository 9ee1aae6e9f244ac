package com.velnetia.cat.utils

import android.os.Handler
import android.os.Looper
import android.os.SystemClock

/**
 * A countdown on the main thread, like android.os.CountDownTimer, that can also be paused and
 * resumed: pause keeps the time left and resume counts on from it. Starting a running timer
 * changes nothing; starting it after cancel or after it finished counts from the full time again.
 */
abstract class CustomCountDownTimer(private val millisInFuture: Long, private val countDownInterval: Long) {
    private val handler = Handler(Looper.getMainLooper())
    private var running = false
    private var paused = false
    private var stopTime = 0L
    private var left = millisInFuture

    private val tick = object : Runnable {
        override fun run() {
            val millisLeft = stopTime - SystemClock.elapsedRealtime()
            if (millisLeft <= 0) {
                running = false
                onFinish()
                return
            }
            onTick(millisLeft)
            handler.postDelayed(this, minOf(millisLeft, countDownInterval))
        }
    }

    abstract fun onTick(millisUntilFinished: Long)

    abstract fun onFinish()

    @Synchronized
    fun start(): CustomCountDownTimer {
        if (running || paused) return this
        count(millisInFuture)
        return this
    }

    @Synchronized
    fun cancel() {
        running = false
        paused = false
        handler.removeCallbacks(tick)
    }

    @Synchronized
    fun pause() {
        if (!running) return
        left = stopTime - SystemClock.elapsedRealtime()
        running = false
        paused = true
        handler.removeCallbacks(tick)
    }

    @Synchronized
    fun resume() {
        if (!paused) return
        paused = false
        count(left)
    }

    private fun count(millis: Long) {
        running = true
        stopTime = SystemClock.elapsedRealtime() + millis
        handler.removeCallbacks(tick)
        handler.post(tick)
    }
}
