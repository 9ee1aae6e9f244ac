// Stand-in for XPopup's HackyViewPager (com.lxj.xpopup.widget): the XPopup library is not served by
// any registry reachable here. A ViewPager for zoomable pages: a pinch that ends while the pager
// intercepts can leave it with a stale pointer index, which ViewPager throws on; that touch is dropped.
package com.lxj.xpopup.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

open class HackyViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean =
        try { super.onInterceptTouchEvent(ev) } catch (e: IllegalArgumentException) { false }

    override fun onTouchEvent(ev: MotionEvent): Boolean =
        try { super.onTouchEvent(ev) } catch (e: IllegalArgumentException) { false }
}
