// Stand-in for DslTabLayout's ViewPager delegate (com.angcyo.tablayout.delegate): the library is not
// served by any registry reachable here. Joins a ViewPager and a DslTabLayout both ways: selecting a
// tab shows its page, and showing a page (swipe or code) selects its tab.
package com.angcyo.tablayout.delegate

import androidx.viewpager.widget.ViewPager
import com.angcyo.tablayout.DslTabLayout

class ViewPager1Delegate(val viewPager: ViewPager, val dslTabLayout: DslTabLayout?) : ViewPager.SimpleOnPageChangeListener() {
    init {
        viewPager.addOnPageChangeListener(this)
        dslTabLayout?.onTabSelected = { viewPager.currentItem = it }
        dslTabLayout?.setCurrentItem(viewPager.currentItem, false)
    }

    override fun onPageSelected(position: Int) {
        dslTabLayout?.setCurrentItem(position, false)
    }

    companion object {
        @JvmStatic
        fun install(viewPager: ViewPager, dslTabLayout: DslTabLayout?) = ViewPager1Delegate(viewPager, dslTabLayout)
    }
}
