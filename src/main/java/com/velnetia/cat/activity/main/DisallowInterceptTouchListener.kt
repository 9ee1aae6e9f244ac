package com.velnetia.cat.activity.main

import android.view.MotionEvent
import android.view.View

object DisallowInterceptTouchListener : View.OnTouchListener {
    override fun onTouch(
        v: View?,
        event: MotionEvent?
    ): Boolean {
        // 0 is ACTION_DOWN, 2 is ACTION_MOVE, and 1 below is ACTION_UP.
        if (event!!.action == 0 || event.action == 2) {
            v!!.parent.requestDisallowInterceptTouchEvent(true)
        }
        if (event.action == 1) {
            v!!.parent.requestDisallowInterceptTouchEvent(false)
        }
        // Returning false leaves the event for the view's own handling.
        return false
    }
}
