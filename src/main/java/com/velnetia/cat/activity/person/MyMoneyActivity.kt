/*
 * Shows my wallet records in two swipeable pages: balance details, then withdrawal details.
 * initView fills a ViewPager with the two fragments and links a DslTabLayout to it, so the
 * selected tab and page follow each other. initData has nothing to load here.
 */
package com.velnetia.cat.activity.person

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.angcyo.tablayout.DslTabLayout
import com.angcyo.tablayout.delegate.ViewPager1Delegate
import com.velnetia.cat.R
import com.velnetia.cat.adapter.main.MyFragmentPagerAdapter
import com.velnetia.cat.base.BaseActivity
import com.velnetia.cat.fragment.person.MoneyDetailsFragment
import com.velnetia.cat.fragment.person.WithdrawalDetailsFragment
import com.velnetia.cat.viewmodel.person.PersonViewModel

/**
 * My wallet's records in two pages: balance details and withdrawal details.
 */
class MyMoneyActivity : BaseActivity<PersonViewModel>() {

    override fun layoutId(): Int = R.layout.activity_my_money

    override fun initView(savedInstanceState: Bundle?) {
        setStatusBar(findViewById(R.id.layout_action_bar))
        findViewById<TextView>(R.id.txt_title).text = getString(R.string.money_details)
        findViewById<ImageView>(R.id.img_back).setOnClickListener { finish() }

        // Balance details sit at index 0 and withdrawals at index 1. The tab at the same index
        // selects each page.
        val fragmentList: MutableList<Fragment> = mutableListOf(MoneyDetailsFragment(), WithdrawalDetailsFragment())
        val viewPager = findViewById<ViewPager>(R.id.vp_my_money)
        viewPager.adapter = MyFragmentPagerAdapter(fragmentList, supportFragmentManager)
        // Tab taps move the pager and swipes move the tab highlight.
        ViewPager1Delegate.install(viewPager, findViewById<DslTabLayout>(R.id.tab_my_money))
    }

    override fun initData() {
    }
}
