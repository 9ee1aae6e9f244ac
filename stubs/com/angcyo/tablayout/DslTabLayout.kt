// Stand-in for DslTabLayout (com.angcyo.tablayout): the library is not served by any registry
// reachable here. A row of tabs: the children declared in the layout share its width; tapping one
// selects it (the selected child gets isSelected = true and a bar under it in its text colour) and
// tells the attached ViewPager1Delegate, which switches the page.
package com.angcyo.tablayout

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

open class DslTabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    internal var onTabSelected: ((Int) -> Unit)? = null

    /** The index of the selected tab, -1 before there is one. */
    var currentItemIndex = -1
        private set

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        setWillNotDraw(false)
    }

    override fun onViewAdded(child: View) {
        super.onViewAdded(child)
        (child.layoutParams as LayoutParams).apply { width = 0; weight = 1f }
        child.setOnClickListener { setCurrentItem(indexOfChild(it)) }
        if (currentItemIndex < 0) setCurrentItem(0, false)
    }

    /** Selects the tab at [index]; with [notify], the attached pager follows. */
    fun setCurrentItem(index: Int, notify: Boolean = true) {
        if (index !in 0 until childCount) return
        currentItemIndex = index
        for (i in 0 until childCount) getChildAt(i).isSelected = i == index
        invalidate()
        if (notify) onTabSelected?.invoke(index)
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        val tab = getChildAt(currentItemIndex) ?: return
        val dp = resources.displayMetrics.density
        paint.color = (tab as? TextView)?.currentTextColor ?: Color.BLACK
        val half = tab.width / 6f
        val mid = (tab.left + tab.right) / 2f
        canvas.drawRoundRect(mid - half, height - 4 * dp, mid + half, height - dp, dp, dp, paint)
    }
}
