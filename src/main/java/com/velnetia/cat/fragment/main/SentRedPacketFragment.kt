/*
 * Shows the user's sent red packets as a paged list, 50 rows per request, fetched through
 * MainViewModel and filled in by the observers in startObserve. pageNo is the shared state:
 * refresh and onResume reset it to 1, load-more raises it, the error observer steps it back, and
 * the list observer reads it to choose between replacing and appending rows. Results from the send
 * screen arrive over BusUtils in oneParamFun, which patches or inserts one row locally. The
 * register call in initView is paired with unregister in onDestroy. The send button is gated on a
 * user-info check and slides away while scrolling down.
 */
package com.velnetia.cat.fragment.main

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewConfiguration
import android.widget.Button
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.BusUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.MaterialHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.velnetia.cat.R
import com.velnetia.cat.activity.main.MyRedPacketActivity
import com.velnetia.cat.activity.main.MyRedPacketDetailActivity
import com.velnetia.cat.activity.main.SendRedPacketActivity
import com.velnetia.cat.adapter.main.MyRedPacketAdapter
import com.velnetia.cat.base.BaseFragment
import com.velnetia.cat.event.MyRedPacketMoneyNumDataEvent
import com.velnetia.cat.event.SendRedPacketResultEvent
import com.velnetia.cat.model.bean.req.HairRedEnvelopesListReq
import com.velnetia.cat.model.bean.resp.ReceiveRedEnvelopesListResp
import com.velnetia.cat.model.repository.MainRepository
import com.velnetia.cat.utils.ToastUtils
import com.velnetia.cat.viewmodel.main.MainViewModel

open class SentRedPacketFragment : BaseFragment<MainViewModel>() {

    /**
     * Assigned in initView; the bus handler and the observers all work on this adapter's data
     * list.
     */
    lateinit var myRedPacketAdapter: MyRedPacketAdapter

    /**
     * 1-based page sent with every list request; the list observer treats page 1 as a full replace
     * and any other page as an append.
     */
    var pageNo = 1
    override fun layoutId(): Int {
        return R.layout.fragment_sent_redpacket
    }

    override fun initView(savedInstanceState: Bundle?) {
        BusUtils.register(this)
        // The tap does not open the send screen itself: it shows loading and asks for user info,
        // and the respUserInfo observer opens SendRedPacketActivity only for an enabled user.
        requireView().findViewById<Button>(R.id.btn_send_redpacket).setOnClickListener {
            showLoading()
            viewModel.getUserInfo()
        }

        val manager = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.rc_sent_redpacket).layoutManager = manager
        myRedPacketAdapter = MyRedPacketAdapter(false)
        // Default empty view; an offline start or a load error swaps in the error view, and an
        // empty first page puts this layout back.
        myRedPacketAdapter.setEmptyView(R.layout.layout_redpacket_empty)
        requireView().findViewById<RecyclerView>(R.id.rc_sent_redpacket).adapter = myRedPacketAdapter

        //滚动时隐藏/显示发红包按钮
        var distance = 0
        // distance sums dy only in the direction that would flip the button, and visible records
        // the button's current state, so small reversals never cancel progress.
        var visible = true
        requireView().findViewById<RecyclerView>(R.id.rc_sent_redpacket).setOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // The check runs before this call's dy is added, so crossing the touch slop takes
                // effect on the next onScrolled. Example: visible button, several downward calls
                // add up past the slop, the next call hides it and resets distance to 0.
                if (distance < -ViewConfiguration.getTouchSlop() && !visible) {
                    showViewAnimation(requireView().findViewById<Button>(R.id.btn_send_redpacket))
                    distance = 0
                    visible = true
                } else if (distance > ViewConfiguration.getTouchSlop() && visible) {
                    hideViewAnimation(requireView().findViewById<Button>(R.id.btn_send_redpacket))
                    distance = 0
                    visible = false
                }
                // Reads as (dy > 0 && visible) || (dy < 0 && !visible), because && binds tighter
                // than ||.
                if (dy > 0 && visible || dy < 0 && !visible) {
                    distance += dy
                }
            }
        })

        requireView().findViewById<SmartRefreshLayout>(R.id.srf_sent_redpacket).setRefreshHeader(MaterialHeader(requireActivity()))
        // This sets a static field of ClassicsFooter, so the text also applies to every
        // ClassicsFooter built after this point.
        ClassicsFooter.REFRESH_FOOTER_NOTHING = getString(R.string.footer_nothing)
        requireView().findViewById<SmartRefreshLayout>(R.id.srf_sent_redpacket).setRefreshFooter(ClassicsFooter(requireActivity()))
        requireView().findViewById<SmartRefreshLayout>(R.id.srf_sent_redpacket).setOnRefreshListener {
            // Resetting to 1 makes the list observer replace the rows instead of appending them.
            pageNo = 1
            viewModel.getHairRedEnvelopesList(
                MainRepository.assembleRequestBody(
                    HairRedEnvelopesListReq(
                        pageNo,
                        50
                    )
                )
            )
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.srf_sent_redpacket).setOnLoadMoreListener {
            // The page is raised before the request; the error observer undoes it when the load
            // fails.
            pageNo += 1
            viewModel.getHairRedEnvelopesList(
                MainRepository.assembleRequestBody(
                    HairRedEnvelopesListReq(
                        pageNo,
                        50
                    )
                )
            )
        }

        // A row tap opens the detail screen with the row's id under the key "redPacketId".
        myRedPacketAdapter.setOnItemClickListener { adapter, _, position ->
            val data = adapter.data[position] as ReceiveRedEnvelopesListResp.Red
            val redPacketId = data.id
            LogUtils.e(redPacketId)
            val intent = Intent(requireActivity(), MyRedPacketDetailActivity::class.java)
            intent.putExtra("redPacketId", redPacketId)
            startActivity(intent)
        }
        myRedPacketAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                // Republishing reuses the tapped row's ad fields. Both content and linkUrl must be
                // non-empty, otherwise a toast is shown and nothing opens.
                R.id.tv_rpd_red_packet_question -> {//再次发布
                    val data = adapter.getItem(position) as ReceiveRedEnvelopesListResp.Red
                    val advertisingId = data.advertisingId
                    val adContent = data.content
                    val adtype = data.type
                    val amount = data.amount
                    val linkUrl = data.linkUrl
                    if (adContent.isNullOrEmpty()) {
                        ToastUtils.showShort("内容为空，不能重新发布")
                        return@setOnItemChildClickListener
                    }
                    if (linkUrl.isNullOrEmpty()) {
                        ToastUtils.showShort("图片为空，不能重新发布")
                        return@setOnItemChildClickListener
                    }

                    val intent = Intent(requireActivity(), SendRedPacketActivity::class.java)
                    // The flag true, together with the old ad fields, tells SendRedPacketActivity
                    // this is a resend; userId is read from MyRedPacketActivity, not from the row.
                    intent.putExtra("isAgainSendRedPacket",true)
                    intent.putExtra("advertisingId", advertisingId)
                    intent.putExtra("adContent", adContent)
                    intent.putExtra("linkUrl", linkUrl)
                    intent.putExtra("adtype", adtype)
                    intent.putExtra("userId", MyRedPacketActivity.userId)
                    intent.putExtra("amount", amount)
                    startActivity(intent)
                }
                else -> {
                    // Any other child view acts like a row tap and opens the detail screen.
                    val data = adapter.data[position] as ReceiveRedEnvelopesListResp.Red
                    val redPacketId = data.id
                    LogUtils.e(redPacketId)
                    val intent = Intent(requireActivity(), MyRedPacketDetailActivity::class.java)
                    intent.putExtra("redPacketId", redPacketId)
                    startActivity(intent)
                }
            }
        }
        // When offline at start, the error view replaces the empty view; the list request in
        // initData is still made.
        if(!NetworkUtils.isConnected()){
            myRedPacketAdapter.setEmptyView(getErrorView(requireView().findViewById<RecyclerView>(R.id.rc_sent_redpacket)))
        }
    }

    override fun initData() {
        viewModel.getHairRedEnvelopesList(
            MainRepository.assembleRequestBody(
                HairRedEnvelopesListReq(
                    pageNo,
                    50
                )
            )
        )
    }

    /**
     * Each resume reloads page 1, so coming back from the send or detail screens shows fresh data
     * and drops any extra pages.
     */
    override fun onResume() {
        super.onResume()
        pageNo = 1
        viewModel.getHairRedEnvelopesList(
            MainRepository.assembleRequestBody(
                HairRedEnvelopesListReq(
                    pageNo,
                    50
                )
            )
        )
    }

    /**
     * Runs on the main thread for each send result. Each of the three known pay states sets its
     * own mix of payStatus, status and refundStatus on the event's packet; any other value leaves
     * the packet as sent.
     */
    @BusUtils.Bus(tag = SendRedPacketResultEvent.SendRedPacketResultEventTag, threadMode = BusUtils.ThreadMode.MAIN)
    open fun oneParamFun(redPacketResult: SendRedPacketResultEvent) {
        val redPacket = redPacketResult.redPacketInfo
        LogUtils.e(redPacket)
        when(redPacketResult.payStatus){
            SendRedPacketResultEvent.paySucc -> {
                redPacket.payStatus = 1
                redPacket.status = 0
            }
            SendRedPacketResultEvent.payNot -> {
                redPacket.payStatus = 0
                redPacket.status = 0
            }
            SendRedPacketResultEvent.payCancel -> {
                redPacket.payStatus = 1
                redPacket.status = 1
                redPacket.refundStatus = 0
            }
        }
        // The match is by advertisingId, not by id, and the loop does not break, so with
        // duplicates the last match wins.
        val listData = myRedPacketAdapter.data
        var size = listData.size
        var dataIndex = -1
        for (i in 0 until size) {
            if (listData[i].advertisingId == redPacket.advertisingId) {
                dataIndex = i
            }
        }
        if (dataIndex == -1) {
            // A new row goes in at position 1, after the current first row, or first in an empty list.
            myRedPacketAdapter.addData(minOf(1, size), redPacket)
        } else {
            // Only the three status fields are copied onto the existing row; its other fields stay
            // as loaded, and notifyDataSetChanged redraws the whole list.
            listData[dataIndex].apply {
                payStatus = redPacket.payStatus
                status = redPacket.status
                refundStatus = redPacket.refundStatus
            }
            myRedPacketAdapter.notifyDataSetChanged()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        BusUtils.unregister(this)
    }

    override fun startObserve() {
        // A failure ends both refresh and load-more as failed, shows the error view and hides the
        // send button until a later successful load.
        viewModel.mException.observe(viewLifecycleOwner) {
            it?.let {
                onError(it)
                // A failed load-more steps the page back, so the next one asks for the same page.
                if (requireView().findViewById<SmartRefreshLayout>(R.id.srf_sent_redpacket).isLoading) pageNo -= 1
                requireView().findViewById<SmartRefreshLayout>(R.id.srf_sent_redpacket).finishRefresh(false)
                requireView().findViewById<SmartRefreshLayout>(R.id.srf_sent_redpacket).finishLoadMore(false)
                myRedPacketAdapter.setEmptyView(getErrorView(requireView().findViewById<RecyclerView>(R.id.rc_sent_redpacket)))
                requireView().findViewById<Button>(R.id.btn_send_redpacket).visibility = View.GONE
            }
        }

        viewModel.respHairRedEnvelopesList.observe(viewLifecycleOwner) {
            // The 20 ms delay only postpones closing the refresh header.
            requireView().findViewById<SmartRefreshLayout>(R.id.srf_sent_redpacket).finishRefresh(20)
            //累计金额
            val receiveAmount = it.receiveAmount
            // Formats with the default locale, so the decimal separator can change; for example
            // 12.5 becomes "12.50".
            val formatReceiveAmount = String.format("%.2f", receiveAmount)

            // toInt truncates, so a count of 3.0 is sent as "3". The totals go out on every
            // response, not only on page 1.
            val receiveNumber = it.receiveNumber.toInt().toString()
            BusUtils.post(MyRedPacketMoneyNumDataEvent.MyRedPacketMoneyNumDataEventTag,MyRedPacketMoneyNumDataEvent(0,formatReceiveAmount,receiveNumber))

            if (pageNo == 1) {
                if (!it.redList.isNullOrEmpty()) {
                    myRedPacketAdapter.setNewInstance(it.redList.toMutableList())
                } else {
                    // An empty first page clears the rows and puts the plain empty layout back in
                    // place of any error view.
                    myRedPacketAdapter.setNewInstance(null)
                    myRedPacketAdapter.setEmptyView(R.layout.layout_redpacket_empty)
                }
            } else {
                if (it.redList.isNullOrEmpty()) {
                    // An empty later page marks the end of the data, and pageNo stays on that
                    // empty page.
                    requireView().findViewById<SmartRefreshLayout>(R.id.srf_sent_redpacket).finishLoadMoreWithNoMoreData()
                } else {
                    myRedPacketAdapter.addData(it.redList)
                    requireView().findViewById<SmartRefreshLayout>(R.id.srf_sent_redpacket).finishLoadMore(20)
                }
            }
            // Each successful load shows the button again, undoing the error observer's GONE.
            requireView().findViewById<Button>(R.id.btn_send_redpacket).visibility = View.VISIBLE
            dismissLoading()
        }

        viewModel.respUserInfo.observe(viewLifecycleOwner) {
            dismissLoading()
            // Disabled users get a long toast, and the send screen is not opened.
            if (!it.enabled) {
                ToastUtils.showLong("用户已禁用")
                return@observe
            }
            val intent = Intent(requireActivity(), SendRedPacketActivity::class.java)
            intent.putExtra("userId", MyRedPacketActivity.userId)
            intent.putExtra("isAgainSendRedPacket",false)
            startActivity(intent)
        }

        viewModel.errorMsg.observe(viewLifecycleOwner) {
            it?.let {
                ToastUtils.showShort(it)
            }
        }
    }

    /**
     * Over 400 ms, fades the button back in and moves it to an offset of 1 on each axis, which
     * undoes the hide's slide.
     */
    open fun showViewAnimation(view: View) {
        val alpha = PropertyValuesHolder.ofFloat("alpha", 1.0f)
        val translationX = PropertyValuesHolder.ofFloat("translationX", 1f)
        val translationY = PropertyValuesHolder.ofFloat("translationY", 1f)
        val anim = ObjectAnimator.ofPropertyValuesHolder(view, alpha, translationX, translationY)
        anim.duration = 400
        anim.start()
    }

    open fun hideViewAnimation(view: View) {
        val alpha = PropertyValuesHolder.ofFloat("alpha", 0.0f)
        val translationX = PropertyValuesHolder.ofFloat("translationX", 0f)
        // Starts from 0 on each call, so the button jumps back before sliding 200 px down while it
        // fades out over 400 ms.
        val translationY = PropertyValuesHolder.ofFloat("translationY", 0f, 200.0f)
        val anim = ObjectAnimator.ofPropertyValuesHolder(view, alpha, translationX, translationY)
        anim.duration = 400
        anim.start()
    }

}
