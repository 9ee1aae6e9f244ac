// Stand-in for XPopup's ready-made popups (com.lxj.xpopup.impl): the XPopup library is not served
// by any registry reachable here. The loading popup is built in code (the app has no layout for it).
package com.lxj.xpopup.impl

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.CenterPopupView

/** A popup that fills the screen. */
abstract class FullScreenPopupView(context: Context) : BasePopupView(context) {
    override fun placeContent(lp: LayoutParams) {
        lp.width = LayoutParams.MATCH_PARENT
        lp.height = LayoutParams.MATCH_PARENT
    }
}

/** A spinner with a word under it, on a dark rounded card. */
open class LoadingPopupView(context: Context) : CenterPopupView(context) {
    override fun createContent(): View = LinearLayout(context).apply {
        val dp = resources.displayMetrics.density
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER
        setPadding((24 * dp).toInt(), (20 * dp).toInt(), (24 * dp).toInt(), (16 * dp).toInt())
        background = GradientDrawable().apply { setColor(0xDD333333.toInt()); cornerRadius = 10 * dp }
        addView(ProgressBar(context).apply { indeterminateTintList = ColorStateList.valueOf(Color.WHITE) })
        addView(TextView(context).apply { text = "加载中"; setTextColor(Color.WHITE); setPadding(0, (8 * dp).toInt(), 0, 0) })
    }
}
