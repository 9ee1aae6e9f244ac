/*
 * Shows the user's message inbox as a list paged 50 at a time, with pull-to-refresh and load-more.
 * pageNo is the state they all share: initData, refresh and load-more each request the current
 * page through viewModel.getMessage. The respGetMessageResp observer reads pageNo to choose
 * between replacing and appending the list. Both failure observers close the refresh and load
 * indicators, and they step pageNo back when a load-more fails. Tapping a message marks it read on
 * screen at once and sends the read state to the server.
 */
package com.velnetia.cat.activity.person

import android.app.Activity
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.MaterialHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.velnetia.cat.R
import com.velnetia.cat.adapter.person.MessageAdapter
import com.velnetia.cat.base.BaseActivity
import com.velnetia.cat.model.api.CatBaseResponse
import com.velnetia.cat.model.bean.req.GetMessageReq
import com.velnetia.cat.model.bean.req.ModifyMessageInboxReadReq
import com.velnetia.cat.model.bean.resp.GetMessageResp
import com.velnetia.cat.model.repository.MainRepository
import com.velnetia.cat.utils.ToastUtils
import com.velnetia.cat.viewmodel.person.PersonViewModel

class MessageActivity : BaseActivity<PersonViewModel>() {

    lateinit var activity: Activity
    /**
     * 1-based page index; every request pairs it with a page size of 50.
     */
    var pageNo = 1
    val messageAdapter = MessageAdapter()

    override fun initView(savedInstanceState: Bundle?) {
        activity = this
        setStatusBar(findViewById(R.id.layout_action_bar))
        findViewById<TextView>(R.id.txt_title).text = getString(R.string.message)

        findViewById<ImageView>(R.id.img_back).setOnClickListener {
            activity.finish()
        }

        findViewById<RecyclerView>(R.id.rc_message).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rc_message).adapter = messageAdapter

        //刷新头部样式
        findViewById<SmartRefreshLayout>(R.id.srf_message).setRefreshHeader(MaterialHeader(activity))

        //底部加载样式
        ClassicsFooter.REFRESH_FOOTER_NOTHING = getString(R.string.footer_nothing)
        findViewById<SmartRefreshLayout>(R.id.srf_message).setRefreshFooter(ClassicsFooter(activity))

        findViewById<SmartRefreshLayout>(R.id.srf_message).setOnRefreshListener { refreshLayout ->
            pageNo = 1
            viewModel.getMessage(MainRepository.assembleRequestBody(GetMessageReq(pageNo, 50)))
        }

        findViewById<SmartRefreshLayout>(R.id.srf_message).setOnLoadMoreListener { refreshLayout ->
            pageNo++
            viewModel.getMessage(MainRepository.assembleRequestBody(GetMessageReq(pageNo, 50)))
        }

        messageAdapter.setOnItemClickListener { adapter, view, position ->
            var item = adapter.data[position] as GetMessageResp.GetMessageRespItem
            item.isHaveRead = 1
            messageAdapter.setData(position, item)
            viewModel.modifyMessageInboxRead(MainRepository.assembleRequestBody(ModifyMessageInboxReadReq(item.id)))
        }
    }

    override fun initData() {
        // The loading dialog is dismissed when the messages or a failure arrive.
        showLoading()
        viewModel.getMessage(MainRepository.assembleRequestBody(GetMessageReq(pageNo, 50)))
    }

    override fun layoutId(): Int {
        return R.layout.activity_message
    }

    override fun startObserve() {
        with(viewModel) {
            super.startObserve()
            mException.observe(this@MessageActivity, { t: Throwable? ->
                if (t != null) {
                    onError(t)
                    // The 20 passed here and to finishLoadMore is a delay in milliseconds before
                    // the indicator closes.
                    findViewById<SmartRefreshLayout>(R.id.srf_message).finishRefresh(20)
                    // A failed load-more steps the page back, so the next one asks for it again.
                    if (findViewById<SmartRefreshLayout>(R.id.srf_message).isLoading) pageNo--
                    findViewById<SmartRefreshLayout>(R.id.srf_message).finishLoadMore(20)
                    // The error layout replaces the empty view, so a failed first load shows it
                    // instead of the list.
                    messageAdapter.setEmptyView(getErrorView(findViewById<RecyclerView>(R.id.rc_message)))
                }
            })

            respGetMessageResp.observe(this@MessageActivity, { t: GetMessageResp ->
                findViewById<SmartRefreshLayout>(R.id.srf_message).finishRefresh(20)

                // Page 1 replaces the list, or clears it for the empty layout when no items come back.
                // Later pages append. An empty later page marks load-more as finished with no more
                // data.
                if (pageNo == 1) {
                    if (t.responseDto.isNullOrEmpty()) {
                        messageAdapter.setNewInstance(null)
                        messageAdapter.setEmptyView(R.layout.layout_redpacket_empty)
                    } else {
                        messageAdapter.setNewInstance(t.responseDto)
                    }
                } else {
                    if (t.responseDto.isNullOrEmpty()) {
                        // Example: if page 3 comes back empty, the footer switches to the
                        // no-more-data text and pageNo stays at 3.
                        findViewById<SmartRefreshLayout>(R.id.srf_message).finishLoadMoreWithNoMoreData()
                    } else {
                        messageAdapter.addData(t.responseDto)
                        findViewById<SmartRefreshLayout>(R.id.srf_message).finishLoadMore(20)
                    }
                }

                // Called for every response, including refreshes that never showed the dialog.
                dismissLoading()
            })

            // Same indicator cleanup and page rollback as mException, but the failure is shown as
            // a toast and the empty view is left unchanged.
            errorMsg.observe(this@MessageActivity, { t: String? ->
                if (t != null) {
                    findViewById<SmartRefreshLayout>(R.id.srf_message).finishRefresh(20)
                    if (findViewById<SmartRefreshLayout>(R.id.srf_message).isLoading) pageNo--
                    findViewById<SmartRefreshLayout>(R.id.srf_message).finishLoadMore(20)
                    dismissLoading()
                    ToastUtils.showShort(t)
                }
            })

            respModifyMessageInboxRead.observe(this@MessageActivity, { t: CatBaseResponse ->
                if (t.code == 0) {

                }
            })
        }
    }
}
