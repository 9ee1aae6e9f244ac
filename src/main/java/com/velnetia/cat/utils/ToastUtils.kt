/*
 * Every showShort and showLong overload ends in showReal: resource IDs are resolved through
 * Utils.getApp(), and format overloads run String.format first. showReal posts to a main-thread
 * Handler, inflates the toast_custom layout as a TextView, prefixes the text with appname, and
 * hands the view to the blankj ToastUtils. cancel delegates to the same library.
 */
package com.velnetia.cat.utils

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.blankj.utilcode.util.Utils
import com.velnetia.cat.R
import com.velnetia.cat.base.MyApplication

object ToastUtils {
    /**
     * Bound to the main looper, so callers on any thread get the inflation and display on the UI
     * thread.
     */
    private val HANDLER = Handler(Looper.getMainLooper())
    /**
     * Read once when the object is first used, then prefixed to every message as "<app_name>:
     * text".
     */
    var appname = MyApplication.application.getString(R.string.app_name)
    
    fun showShort(text: CharSequence) {
        showReal(text, Toast.LENGTH_SHORT)
    }
    
    fun showShort(resId: Int) {
        show(resId, Toast.LENGTH_SHORT)
    }
    
    fun showShort(resId: Int, vararg args: Any?) {
        show(resId, Toast.LENGTH_SHORT, *args)
    }
    
    fun showShort(format: String, vararg args: Any?) {
        show(format, Toast.LENGTH_SHORT, *args)
    }
    
    fun showLong(text: CharSequence) {
        showReal(text, Toast.LENGTH_LONG)
    }
    
    fun showLong(resId: Int) {
        show(resId, Toast.LENGTH_LONG)
    }
    
    fun showLong(resId: Int, vararg args: Any?) {
        show(resId, Toast.LENGTH_LONG, *args)
    }
    
    fun showLong(format: String, vararg args: Any?) {
        show(format, Toast.LENGTH_LONG, *args)
    }
    
    private fun show(resId: Int, duration: Int) {
        // This resolves to the String overload with an empty vararg, so the resource text still
        // goes through String.format.
        show(Utils.getApp().resources.getString(resId), duration)
    }
    
    private fun show(resId: Int, duration: Int, vararg args: Any?) {
        show(String.format(Utils.getApp().resources.getString(resId), *args), duration)
    }
    
    private fun show(format: String, duration: Int, vararg args: Any?) {
        showReal(String.format(format, *args), duration)
    }
    
    private fun showReal(text: CharSequence, duration: Int) {
        HANDLER.post(Runnable {
            val view = View.inflate(Utils.getApp(), R.layout.toast_custom, null) as TextView
            view.text = "$appname: $text"
            // Any duration other than LENGTH_SHORT counts as long, so passing LENGTH_LONG sets the
            // long flag.
            com.blankj.utilcode.util.ToastUtils.make().setDurationIsLong(duration != Toast.LENGTH_SHORT).show(view)
        })
    }

    fun cancel() {
        com.blankj.utilcode.util.ToastUtils.cancel()
    }
}
