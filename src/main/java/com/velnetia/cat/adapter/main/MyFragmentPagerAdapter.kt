/*
 * Gives a ViewPager its pages from a fragment list owned by the caller, where position i returns
 * fragments[i].
 */
package com.velnetia.cat.adapter.main

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

/**
 * Fragment 分页 Adapter
 */
class MyFragmentPagerAdapter(var fragments: MutableList<Fragment>, fragmentManager: FragmentManager) : FragmentStatePagerAdapter(fragmentManager) {
    override fun getItem(position: Int): Fragment = fragments[position]

    /**
     * The count is read from the list on each call.
     */
    override fun getCount() = fragments.size


}
