/*
 * Shows a paged list of friend income under a total amount, with pull-to-refresh and load-more.
 * Refresh resets pageNo to 1 and load-more advances it. Both, like the first load, ask the view
 * model for a page of 20 records. The success observer reads pageNo to decide whether to replace
 * the list or append to it. The two error observers stop both refresh animations and step pageNo
 * back. pageNo is the one piece of state shared by the listeners and the observers.
 */
package com.velnetia.cat.activity.person

import android.app.Activity
import android.os.Bundle
import android.text.Html
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.MaterialHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.velnetia.cat.R
import com.velnetia.cat.adapter.person.MyMoneyAdapter
import com.velnetia.cat.base.BaseActivity
import com.velnetia.cat.model.bean.req.GetFriendsDetailReq
import com.velnetia.cat.model.repository.MainRepository
import com.velnetia.cat.utils.ToastUtils
import com.velnetia.cat.viewmodel.person.PersonViewModel

@Suppress("DEPRECATION")
class FriendIncomeActivity : BaseActivity<PersonViewModel>() {

    lateinit var activity: Activity

    var myMoneyAdapter: MyMoneyAdapter = MyMoneyAdapter(true, false)
    /**
     * One-based page of the latest request; the success observer depends on it to tell a first
     * page from a later one.
     */
    var pageNo = 1

    override fun layoutId(): Int = R.layout.activity_friend_income

    override fun initView(savedInstanceState: Bundle?) {
        activity = this
        setStatusBar(findViewById(R.id.layout_action_bar))

        findViewById<ImageView>(R.id.img_back).setOnClickListener { activity.finish() }

        findViewById<RecyclerView>(R.id.rc_income_details).layoutManager = LinearLayoutManager(activity)
        findViewById<RecyclerView>(R.id.rc_income_details).adapter = myMoneyAdapter

        findViewById<SmartRefreshLayout>(R.id.income_refreshLayout).setRefreshHeader(MaterialHeader(activity))
        // A class-wide field on ClassicsFooter, set before the footer below is built, not a
        // setting on that one footer.
        ClassicsFooter.REFRESH_FOOTER_NOTHING = getString(R.string.footer_nothing)
        findViewById<SmartRefreshLayout>(R.id.income_refreshLayout).setRefreshFooter(
            ClassicsFooter(
                activity
            )
        )

        // 设置下拉刷新监听
        findViewById<SmartRefreshLayout>(R.id.income_refreshLayout).setOnRefreshListener {
            pageNo = 1
            viewModel.getFriendsDetail(MainRepository.assembleRequestBody(GetFriendsDetailReq(pageNo, 20)))
        }

        //设置加载更多监听
        findViewById<SmartRefreshLayout>(R.id.income_refreshLayout).setOnLoadMoreListener {
            pageNo += 1
            // For example, after pages 1 and 2 have loaded, pageNo goes from 2 to 3 and page 3 is
            // requested.
            viewModel.getFriendsDetail(MainRepository.assembleRequestBody(GetFriendsDetailReq(pageNo, 20)))
        }
    }

    override fun initData() {
        // First load, using the initial pageNo of 1.
        viewModel.getFriendsDetail(MainRepository.assembleRequestBody(GetFriendsDetailReq(pageNo, 20)))
    }

    override fun startObserve() {
        super.startObserve()
        viewModel.mException.observe(this) {
            it?.let {
                onError(it)
                // The 20 is a delay in milliseconds. Both refresh and load-more are finished
                // because the observer does not track which of them started the request.
                findViewById<SmartRefreshLayout>(R.id.income_refreshLayout).finishRefresh(20)
                // A failed load-more steps the page back, so the next one asks for it again.
                if (pageNo > 1) pageNo -= 1
                findViewById<SmartRefreshLayout>(R.id.income_refreshLayout).finishLoadMore(20)
                // The error layout appears only while the adapter holds no items, so a failed
                // load-more keeps the rows already shown.
                myMoneyAdapter.setEmptyView(getErrorView(findViewById<RecyclerView>(R.id.rc_income_details)))
            }
        }
        viewModel.respGetFriendsDetail.observe(this) {
            // Called on every success, including load-more results, where it has nothing to stop.
            findViewById<SmartRefreshLayout>(R.id.income_refreshLayout).finishRefresh(20)
            findViewById<TextView>(R.id.txt_all_friend_income).text =
                Html.fromHtml("&yen").toString() + String.format("%.2f", it.amount)
            if (pageNo == 1) {
                // On the first page, a count of 0 clears the list and shows the empty layout.
                if (it.count == 0) {
                    myMoneyAdapter.setNewInstance(null)
                    myMoneyAdapter.setEmptyView(R.layout.layout_friend_income_empty)
                } else {
                    //刷新数据
                    myMoneyAdapter.setNewInstance(it.details)
                }
            } else {
                // A later page that comes back null or empty marks the list as finished instead of
                // appending.
                if (it.details.isNullOrEmpty()) {
                    findViewById<SmartRefreshLayout>(R.id.income_refreshLayout).finishLoadMoreWithNoMoreData()
                } else {
                    myMoneyAdapter.addData(it.details)
                    findViewById<SmartRefreshLayout>(R.id.income_refreshLayout).finishLoadMore(20)
                }
            }
        }

        // Same page rollback and animation stop as the exception path, but the message is toasted
        // and no error layout is set.
        viewModel.errorMsg.observe(this) { msg ->
            msg?.let {
                findViewById<SmartRefreshLayout>(R.id.income_refreshLayout).finishRefresh(20)
                if (pageNo > 1) pageNo -= 1
                findViewById<SmartRefreshLayout>(R.id.income_refreshLayout).finishLoadMore(20)
                ToastUtils.showShort(it)
            }
        }
    }
}
