// Stand-in for XPopup's entry point (com.lxj.xpopup.XPopup): the XPopup library is not served by any
// registry reachable here. The builder sets a popup's options; asConfirm builds a title, a message
// and cancel / confirm buttons in code. Members as the app calls them.
package com.lxj.xpopup

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.CenterPopupView
import com.lxj.xpopup.core.PopupInfo
import com.lxj.xpopup.impl.LoadingPopupView
import com.lxj.xpopup.interfaces.OnCancelListener
import com.lxj.xpopup.interfaces.OnConfirmListener
import com.lxj.xpopup.interfaces.XPopupCallback

object XPopup {
    class Builder(private val context: Context?) {
        private val info = PopupInfo()

        fun dismissOnBackPressed(dismiss: Boolean) = apply { info.dismissOnBackPressed = dismiss }
        fun dismissOnTouchOutside(dismiss: Boolean) = apply { info.dismissOnTouchOutside = dismiss }
        fun setPopupCallback(callback: XPopupCallback?) = apply { info.callback = callback }

        fun asCustom(popup: BasePopupView): BasePopupView = popup.also { it.popupInfo = info }

        fun asLoading(): LoadingPopupView = LoadingPopupView(context!!).also { it.popupInfo = info }

        fun asConfirm(title: CharSequence?, content: CharSequence?, confirm: OnConfirmListener?, cancel: OnCancelListener?): BasePopupView =
            asCustom(ConfirmPopupView(context!!, title, content, confirm, cancel))
    }
}

private class ConfirmPopupView(
    context: Context, val title: CharSequence?, val message: CharSequence?,
    val confirm: OnConfirmListener?, val cancel: OnCancelListener?
) : CenterPopupView(context) {
    override fun createContent(): View = LinearLayout(context).apply {
        val dp = resources.displayMetrics.density
        val pad = (20 * dp).toInt()
        orientation = LinearLayout.VERTICAL
        setPadding(pad, pad, pad, (8 * dp).toInt())
        minimumWidth = (resources.displayMetrics.widthPixels * 0.8f).toInt()
        background = GradientDrawable().apply { setColor(Color.WHITE); cornerRadius = 10 * dp }
        addView(TextView(context).apply { text = title; textSize = 17f; setTypeface(typeface, Typeface.BOLD); setTextColor(Color.BLACK) })
        addView(TextView(context).apply { text = message; textSize = 15f; setTextColor(Color.DKGRAY); setPadding(0, pad / 2, 0, pad / 2) })
        addView(LinearLayout(context).apply {
            gravity = Gravity.END
            // In this stub both buttons first take the popup off the screen and only then run the
            // listener, and confirm always dismisses; in XPopup the listener runs first, and
            // confirm dismisses only when auto-dismiss is on.
            addView(button("取消", Color.GRAY) { dismissWith { cancel?.onCancel() } })
            addView(button("确定", 0xFF1E88E5.toInt()) { dismissWith { confirm?.onConfirm() } })
        })
    }

    private fun button(label: String, color: Int, onClick: () -> Unit) = TextView(context).apply {
        val pad = (12 * resources.displayMetrics.density).toInt()
        text = label
        textSize = 15f
        setTextColor(color)
        setPadding(pad, pad, pad, pad)
        setOnClickListener { onClick() }
    }
}
