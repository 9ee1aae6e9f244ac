/*
 * Shows a two-page pager, sent red packets at index 0 and received at index 1, linked to a tab
 * layout, with a header that shows a money figure and a count. Totals arrive as BusUtils events
 * tagged with a page index. Each event is cached for its page, so switching pages shows that
 * page's latest figures at once. The activity is registered on the bus only between onStart and
 * onStop, so events posted while it is stopped never reach it.
 */
package com.velnetia.cat.activity.main

import android.app.Activity
import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.angcyo.tablayout.delegate.ViewPager1Delegate
import com.blankj.utilcode.util.BusUtils
import com.velnetia.cat.R
import com.velnetia.cat.adapter.main.MyFragmentPagerAdapter
import com.velnetia.cat.base.BaseActivity
import com.velnetia.cat.event.MyRedPacketMoneyNumDataEvent
import com.velnetia.cat.fragment.main.ReceivedRedPacketFragment
import com.velnetia.cat.fragment.main.SentRedPacketFragment
import com.velnetia.cat.viewmodel.main.MainViewModel

import kotlinx.android.synthetic.main.activity_myredpacket.*

class MyRedPacketActivity : BaseActivity<MainViewModel>() {

    companion object {
        /**
         * Held in the companion object, so it is shared process-wide and overwritten by every
         * instance's initData.
         */
        var userId: Long = 0
    }

    lateinit var activity: Activity

    // Must agree with the currentItem of 1 set in initView, because onPageSelected does not fire
    // for that first selection.
    var pagePosition = 1
    // Per-page caches whose suffix is the page index; these defaults stay on screen until an event
    // for that page arrives.
    var redPacketMoney0 = "0.00"
    var redPacketNum0 = "0"
    var redPacketMoney1 = "0.00"
    var redPacketNum1 = "0"

    override fun layoutId(): Int = R.layout.activity_myredpacket

    override fun initView(savedInstanceState: Bundle?) {
        activity = this
        setStatusBar(cl_action_bar)


        img_back.setOnClickListener {
            activity.finish()
        }

        val fragmentList: MutableList<Fragment> = mutableListOf(
            SentRedPacketFragment(),
            ReceivedRedPacketFragment()
        )
        vp_redpacket_record.adapter = MyFragmentPagerAdapter(fragmentList, supportFragmentManager)
        ViewPager1Delegate.install(vp_redpacket_record, tab_my_redpacket)
        // Set before the listener is added, so this jump does not call onPageSelected.
        vp_redpacket_record.currentItem = 1
        vp_redpacket_record.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> {
                        pagePosition = 0
                        txt_redpacket_money_text.text = activity.getString(R.string.redpacket_money)
                        // Page 0 labels its count with cumulative_impact rather than
                        // redpacket_num.
                        txt_redpacket_num_text.text = activity.getString(R.string.cumulative_impact)
                        txt_redpacket_money.text = redPacketMoney0
                        txt_redpacket_num.text = redPacketNum0
                    }
                    1 -> {
                        pagePosition = 1
                        txt_redpacket_money_text.text = activity.getString(R.string.redpacket_money)
                        txt_redpacket_num_text.text = activity.getString(R.string.redpacket_num)
                        txt_redpacket_money.text = redPacketMoney1
                        txt_redpacket_num.text = redPacketNum1
                    }
                }
            }
        })
    }

    override fun onStart() {
        super.onStart()
        BusUtils.register(this)
    }

    override fun onStop() {
        super.onStop()
        BusUtils.unregister(this)
    }

    @BusUtils.Bus(tag = MyRedPacketMoneyNumDataEvent.MyRedPacketMoneyNumDataEventTag, threadMode = BusUtils.ThreadMode.MAIN)
    fun oneParamFun(param: MyRedPacketMoneyNumDataEvent) {
        // Only an event for the visible page changes the header; for example, an event for page 0
        // while page 1 is shown is cached only.
        if (param.pageSelected == pagePosition) {
            txt_redpacket_money.text = param.redPacketMoney
            txt_redpacket_num.text = param.redPacketNum
        }

        // Indices other than 0 or 1 are neither cached nor shown, since pagePosition only ever
        // holds 0 or 1.
        when (param.pageSelected) {
            0 -> {
                redPacketMoney0 = param.redPacketMoney
                redPacketNum0 = param.redPacketNum
            }
            1 -> {
                redPacketMoney1 = param.redPacketMoney
                redPacketNum1 = param.redPacketNum
            }
        }

    }

    override fun initData() {
        // An intent without a "userId" extra gives 0.
        MyRedPacketActivity.userId = intent.getLongExtra("userId", 0)
    }
}
