// Stand-in for XPopup's popup views (com.lxj.xpopup.core): the XPopup library is not served by any
// registry reachable here. A popup is a full-screen FrameLayout added on top of the activity's
// window (its decor view): a dim background, the popup's layout placed by type, back press and
// outside touches handled as the builder says. Members are the ones the app calls or overrides.
package com.lxj.xpopup.core

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import com.lxj.xpopup.interfaces.XPopupCallback

/** The options an XPopup.Builder sets on a popup. */
class PopupInfo {
    var dismissOnBackPressed = true
    var dismissOnTouchOutside = true
    var callback: XPopupCallback? = null
}

abstract class BasePopupView(context: Context) : FrameLayout(context) {
    internal var popupInfo = PopupInfo()
    private var created = false
    private var state = DISMISSED
    private var content: View? = null
    private var afterDismiss: Runnable? = null
    private val handler = Handler(Looper.getMainLooper())
    private val backCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() = onBack()
    }

    /** True from show() until dismiss(). */
    val isShow: Boolean @JvmName("isShowing") get() = state == SHOWN
    fun isShow() = isShow
    val isDismiss: Boolean get() = state == DISMISSED

    /** The popup's own layout, inflated into it on the first show. */
    protected open fun getImplLayoutId(): Int = 0
    /** Runs once, after the layout is inflated and before the first show. */
    protected open fun onCreate() {}
    /** Runs each time the popup is on screen. */
    protected open fun onShow() {}
    /** Runs each time the popup has been removed from the screen. */
    protected open fun onDismiss() {}

    internal open fun createContent(): View =
        LayoutInflater.from(context).inflate(getImplLayoutId(), this, false)

    internal open fun placeContent(lp: LayoutParams) {
        lp.gravity = Gravity.CENTER
    }

    internal open val shadowColor = 0x80000000.toInt()

    open fun show(): BasePopupView {
        if (state != DISMISSED) return this
        val activity = activityOf(context)
        if (!created) {
            created = true
            setBackgroundColor(shadowColor)
            val v = createContent()
            val lp = v.layoutParams as? LayoutParams ?: LayoutParams(WRAP, WRAP)
            placeContent(lp)
            addView(v, lp)
            content = v
            isFocusableInTouchMode = true
            onCreate()
            popupInfo.callback?.onCreated(this)
        }
        popupInfo.callback?.beforeShow(this)
        (activity.window.decorView as ViewGroup).addView(this, LayoutParams(MATCH, MATCH))
        requestFocus()
        (activity as? ComponentActivity)?.onBackPressedDispatcher?.addCallback(backCallback)
        state = SHOWN
        onShow()
        popupInfo.callback?.onShow(this)
        return this
    }

    open fun dismiss() {
        if (state != SHOWN) return
        state = DISMISSING
        handler.removeCallbacksAndMessages(null)
        popupInfo.callback?.beforeDismiss(this)
        backCallback.remove()
        (parent as? ViewGroup)?.removeView(this)
        state = DISMISSED
        onDismiss()
        popupInfo.callback?.onDismiss(this)
        afterDismiss?.also { afterDismiss = null }?.run()
    }

    /** Dismisses, then runs [runnable] once the popup is off the screen. */
    fun dismissWith(runnable: Runnable?) {
        if (state != SHOWN) return
        afterDismiss = runnable
        dismiss()
    }

    fun delayDismiss(delay: Long) = delayDismissWith(delay, null)

    fun delayDismissWith(delay: Long, runnable: Runnable?) {
        handler.postDelayed({ dismissWith(runnable) }, delay)
    }

    private fun onBack() {
        if (popupInfo.callback?.onBackPressed(this) != true && popupInfo.dismissOnBackPressed) dismiss()
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.keyCode != KeyEvent.KEYCODE_BACK || state != SHOWN) return super.dispatchKeyEvent(event)
        if (event.action == KeyEvent.ACTION_UP) onBack()
        return true
    }

    /** The popup takes every touch that its content leaves; one outside the content may dismiss it. */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP && popupInfo.dismissOnTouchOutside) {
            val r = Rect()
            content?.getHitRect(r)
            if (!r.contains(event.x.toInt(), event.y.toInt())) dismiss()
        }
        return true
    }

    private companion object {
        const val DISMISSED = 0
        const val SHOWN = 1
        const val DISMISSING = 2
        const val MATCH = ViewGroup.LayoutParams.MATCH_PARENT
        const val WRAP = ViewGroup.LayoutParams.WRAP_CONTENT

        fun activityOf(context: Context): Activity {
            var c = context
            while (c !is Activity) c = (c as ContextWrapper).baseContext
            return c
        }
    }
}

/** A popup centred on the screen. */
abstract class CenterPopupView(context: Context) : BasePopupView(context)

/** A popup along the bottom of the screen. */
abstract class BottomPopupView(context: Context) : BasePopupView(context) {
    override fun placeContent(lp: LayoutParams) {
        lp.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
    }
}
