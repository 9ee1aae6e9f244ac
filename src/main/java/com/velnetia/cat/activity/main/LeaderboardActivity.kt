/*
 * Inflates the leaderboard dialog layout, then puts the two ranking fragments into a pager and
 * links that pager to the tab strip, so swiping pages and tapping tabs stay in step.
 */
package com.velnetia.cat.activity.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.angcyo.tablayout.DslTabLayout
import com.angcyo.tablayout.delegate.ViewPager1Delegate
import com.velnetia.cat.R
import com.velnetia.cat.adapter.main.MyFragmentPagerAdapter
import com.velnetia.cat.fragment.main.RedPacketRankingFragment
import com.velnetia.cat.fragment.main.RevenueRankingFragment

/**
 * The leaderboards, a dialog over the home screen: the red packet ranking and the income ranking,
 * one page each.
 */
class LeaderboardActivity : DialogFragment() {

    /**
     * Builds a new dialog with no arguments, but it is an instance method, so a caller needs an
     * existing instance to call it.
     */
    fun newInstance(): LeaderboardActivity = LeaderboardActivity()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_leaderboard, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The order of this list sets the page order: the red packet ranking is page 0 and the
        // revenue ranking is page 1.
        val fragmentList: MutableList<Fragment> = mutableListOf(
            RedPacketRankingFragment(),
            RevenueRankingFragment()
        )
        val vpLeaderboard = view.findViewById<ViewPager>(R.id.vp_leaderboard)
        // The adapter uses childFragmentManager because the pages are nested inside this dialog
        // fragment.
        vpLeaderboard.adapter = MyFragmentPagerAdapter(fragmentList, childFragmentManager)
        ViewPager1Delegate.install(vpLeaderboard, view.findViewById<DslTabLayout>(R.id.tab_leaderboard))
    }
}
