/*
 * Stops parent views from taking over a child's touch gesture: on down and move it asks the parent
 * not to intercept, and on up it allows interception again.
 */
package com.velnetia.cat.activity.main

import android.view.MotionEvent
import android.view.View

object DisallowInterceptTouchListener : View.OnTouchListener {
    override fun onTouch(
        v: View?,
        event: MotionEvent?
    ): Boolean {
        if (event!!.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_MOVE) {
            v!!.parent.requestDisallowInterceptTouchEvent(true)
        }
        if (event.action == MotionEvent.ACTION_UP) {
            v!!.parent.requestDisallowInterceptTouchEvent(false)
        }
        // Returning false leaves the event to the view's own handling.
        return false
    }
}
