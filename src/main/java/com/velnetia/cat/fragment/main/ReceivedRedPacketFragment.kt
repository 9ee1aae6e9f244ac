/*
 * Shows the user's received red packets as a list loaded 50 per page, with pull-to-refresh and
 * load-more driven by a SmartRefreshLayout. Every request goes through the view model, and all
 * results come back through its LiveData observers. The shared pageNo tells the response observer
 * whether to replace the list (page 1) or append to it. pageNo is reset to 1 by refresh and
 * onResume, stepped up by load-more, and stepped back when a load-more fails. Each response also
 * posts the received total and count on the bus under a fixed tag.
 */
package com.velnetia.cat.fragment.main

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.BusUtils
import com.blankj.utilcode.util.NetworkUtils
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.MaterialHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.velnetia.cat.R
import com.velnetia.cat.adapter.main.MyRedPacketAdapter
import com.velnetia.cat.base.BaseFragment
import com.velnetia.cat.event.MyRedPacketMoneyNumDataEvent
import com.velnetia.cat.model.bean.req.ReceiveRedEnvelopesListReq
import com.velnetia.cat.model.repository.MainRepository
import com.velnetia.cat.utils.ToastUtils
import com.velnetia.cat.viewmodel.main.MainViewModel

class ReceivedRedPacketFragment : BaseFragment<MainViewModel>() {
    override fun layoutId(): Int {
        return R.layout.fragment_received_redpacket
    }

    /**
     * Assigned in initView, so reading it before then throws because it is lateinit.
     */
    lateinit var myRedPacketAdapter:MyRedPacketAdapter

    /**
     * Page most recently requested. The response observer reads it to pick between replacing and
     * appending.
     */
    var pageNo=1

    override fun initView(savedInstanceState: Bundle?) {
        val layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rc_received_redpacket).layoutManager = layoutManager
        myRedPacketAdapter = MyRedPacketAdapter(true)
        requireView().findViewById<RecyclerView>(R.id.rc_received_redpacket).adapter = myRedPacketAdapter
        requireView().findViewById<SmartRefreshLayout>(R.id.srf_received_redpacket).setRefreshHeader(
            MaterialHeader(activity)
        )
        // Set before the footer below is built so the footer shows this text. The field is
        // class-wide, so footers created later also get it.
        ClassicsFooter.REFRESH_FOOTER_NOTHING = getString(R.string.footer_nothing)
        requireView().findViewById<SmartRefreshLayout>(R.id.srf_received_redpacket).setRefreshFooter(ClassicsFooter(activity))
        requireView().findViewById<SmartRefreshLayout>(R.id.srf_received_redpacket).setOnRefreshListener {
            pageNo=1
            viewModel.getReceiveRedEnvelopesList(
                MainRepository.assembleRequestBody(ReceiveRedEnvelopesListReq(pageNo, 50))
            )
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.srf_received_redpacket).setOnLoadMoreListener {
            // The page moves forward before the request is sent. If the request fails, the error
            // observer steps it back.
            pageNo++
            viewModel.getReceiveRedEnvelopesList(
                MainRepository.assembleRequestBody(ReceiveRedEnvelopesListReq(pageNo, 50))
            )
        }

        // When offline at start, the error view is shown in place of the list.
        if (!NetworkUtils.isConnected()) {
            myRedPacketAdapter.setEmptyView(getErrorView(
                requireView().findViewById<RecyclerView>(R.id.rc_received_redpacket)
            ))
        }
    }

    override fun initData() {
        viewModel.getReceiveRedEnvelopesList(
            MainRepository.assembleRequestBody(ReceiveRedEnvelopesListReq(pageNo, 50))
        )
    }

    override fun onResume() {
        super.onResume()

        // Each resume reloads from page 1, so a list grown by load-more shrinks back to its first
        // 50 rows.
        pageNo=1
        viewModel.getReceiveRedEnvelopesList(
            MainRepository.assembleRequestBody(ReceiveRedEnvelopesListReq(pageNo, 50))
        )
    }

    override fun startObserve() {
        viewModel.mException.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                onError(it)
                // A failed load-more steps the page back, so the next one asks for the same page.
                if (requireView().findViewById<SmartRefreshLayout>(R.id.srf_received_redpacket).isLoading) pageNo--
                requireView().findViewById<SmartRefreshLayout>(R.id.srf_received_redpacket).finishRefresh(false)
                // Both finish calls run because the failing request may have come from either
                // gesture.
                requireView().findViewById<SmartRefreshLayout>(R.id.srf_received_redpacket).finishLoadMore(false)
                myRedPacketAdapter.setEmptyView(getErrorView(requireView().findViewById<RecyclerView>(R.id.rc_received_redpacket)))
            }
        })

        viewModel.respReceiveRedEnvelopesList.observe(viewLifecycleOwner, Observer {
            // The header is closed for every response, including load-more ones.
            requireView().findViewById<SmartRefreshLayout>(R.id.srf_received_redpacket).finishRefresh(20)

            // The amount is formatted to two decimals, e.g. 3.5 becomes "3.50". The count is cut
            // to a whole number before the event carries both.
            val moneynum = String.format("%.2f", it.receiveAmount)
            val numbers = it.receiveNumber.toInt().toString()
            BusUtils.post(
                "MyRedPacketMoneyNumDataEventTag",
                MyRedPacketMoneyNumDataEvent(1,moneynum,numbers)
            )

            if(pageNo==1){
                if(it.redList.isNullOrEmpty()){
                    // The old rows are cleared first, so the empty layout can show.
                    myRedPacketAdapter.setNewInstance(null)
                    myRedPacketAdapter.setEmptyView(
                        R.layout.layout_redpacket_empty
                    )
                }else{
                    myRedPacketAdapter.setNewInstance(it.redList.toMutableList())
                }
            }else{
                if(it.redList.isNullOrEmpty()){
                    // An empty later page ends paging. Further load-more gestures are then
                    // blocked.
                    requireView().findViewById<SmartRefreshLayout>(R.id.srf_received_redpacket).finishLoadMoreWithNoMoreData()
                }else{
                    myRedPacketAdapter.addData(it.redList)
                    requireView().findViewById<SmartRefreshLayout>(R.id.srf_received_redpacket).finishLoadMore(20)
                }
            }
            dismissLoading()
        })
        // Server error text is shown as a toast only when it is non-null.
        viewModel.errorMsg.observe(viewLifecycleOwner, Observer {
            it?.run {
                ToastUtils.showShort(it)
            }
        })
    }

}
