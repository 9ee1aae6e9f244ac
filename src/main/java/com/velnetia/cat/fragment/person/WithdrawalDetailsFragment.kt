/*
 * Shows a paged list of balance-detail entries under a total amount, with pull-to-refresh and
 * load-more. The refresh and load-more listeners set pageNo, then ask the view model for assets
 * and a page of 20 entries. The observers read pageNo when a response or error arrives: page 1
 * replaces the list, and a later page is appended. If a pending load-more fails, the observers
 * step pageNo back. initData loads page 1 without the assets call.
 */
package com.velnetia.cat.fragment.person

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.MaterialHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.velnetia.cat.R
import com.velnetia.cat.activity.person.MoneyWithdrawalDetailActivity
import com.velnetia.cat.adapter.person.MyMoneyAdapter
import com.velnetia.cat.base.BaseFragment
import com.velnetia.cat.model.bean.req.GetBalanceDetailsReq
import com.velnetia.cat.model.bean.resp.GetBalanceDetailResp
import com.velnetia.cat.model.repository.MainRepository
import com.velnetia.cat.utils.ToastUtils
import com.velnetia.cat.viewmodel.main.MainViewModel

/**
 * 名称: WithdrawalDetailsFragment
 */
class WithdrawalDetailsFragment : BaseFragment<MainViewModel>() {

    override fun layoutId(): Int {
       return R.layout.fragment_withdrawal_details
    }

    var myMoneyAdapter = MyMoneyAdapter(false,false)
    /**
     * Shared by the listeners and observers; a value of 1 means the next response replaces the
     * list rather than extending it.
     */
    var pageNo = 1
    /**
     * Sent as the first argument of every balance-details request.
     */
    var moneyType = 3

    override fun initView(savedInstanceState: Bundle?) {
        val layoutManager = LinearLayoutManager(requireActivity())
        requireView().findViewById<RecyclerView>(R.id.rc_withdrawal_details).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.rc_withdrawal_details).adapter = myMoneyAdapter
        requireView().findViewById<SmartRefreshLayout>(R.id.withdrawal_refreshLayout).setRefreshHeader(
            MaterialHeader(requireActivity())
        )
        //设置无数据footer文案
        ClassicsFooter.REFRESH_FOOTER_NOTHING = this.getString(R.string.footer_nothing)
        // ClassicsFooter.REFRESH_FOOTER_NOTHING is a static field, so it has to be set before this
        // footer is built for the text to apply.
        requireView().findViewById<SmartRefreshLayout>(R.id.withdrawal_refreshLayout).setRefreshFooter(
            ClassicsFooter(requireActivity())
        )
        // A refresh starts over at page 1 and also reloads the user's assets, so the total and the
        // first page are fetched again together.
        requireView().findViewById<SmartRefreshLayout>(R.id.withdrawal_refreshLayout).setOnRefreshListener {
            pageNo = 1
            viewModel.getUserAssets()
            viewModel.getBalanceDetails(MainRepository.assembleRequestBody(GetBalanceDetailsReq(moneyType,pageNo, 20)))
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.withdrawal_refreshLayout).setOnLoadMoreListener {
            // The increment happens before the request, so pageNo already names the requested page
            // when the response arrives; after page 1, this asks for page 2.
            pageNo++
            viewModel.getUserAssets()
            viewModel.getBalanceDetails(MainRepository.assembleRequestBody((GetBalanceDetailsReq(moneyType,pageNo, 20))))
        }
        // Each row is a GetBalanceDetailResp.Detail, and its id is passed to the detail screen
        // under the key "applyId".
        myMoneyAdapter.setOnItemClickListener { adapter, view, position ->
            val id = (adapter.data[position] as GetBalanceDetailResp.Detail).id
            val intent = Intent(requireActivity(), MoneyWithdrawalDetailActivity::class.java)
            intent.putExtra("applyId",id)
            startActivity(intent)
        }
    }

    /**
     * Unlike a refresh, the first load fetches only the details, not the assets.
     */
    override fun initData() {
        pageNo = 1
        viewModel.getBalanceDetails(MainRepository.assembleRequestBody((GetBalanceDetailsReq(moneyType,pageNo, 20))))
    }

    override fun startObserve() {
        viewModel.mException.observe(viewLifecycleOwner, Observer {
            it?.let {
                onError(it)
                // A failed load-more steps the page back, so the next one asks for the same page.
                if (requireView().findViewById<SmartRefreshLayout>(R.id.withdrawal_refreshLayout).isLoading) pageNo--
                requireView().findViewById<SmartRefreshLayout>(R.id.withdrawal_refreshLayout).finishRefresh(false)
                requireView().findViewById<SmartRefreshLayout>(R.id.withdrawal_refreshLayout).finishLoadMore(false)
                // On failure the adapter's empty view becomes the error view, so an empty list
                // shows the error instead of the no-data layout.
                myMoneyAdapter.setEmptyView(getErrorView(requireView().findViewById<RecyclerView>(R.id.rc_withdrawal_details)))
            }
        })

        viewModel.respBalanceDetails.observe(viewLifecycleOwner, Observer { resp ->
            requireView().findViewById<SmartRefreshLayout>(R.id.withdrawal_refreshLayout).finishRefresh(20)
            val withdrawalMoneyTv = requireView().findViewById<TextView>(R.id.txt_all_withdrawal)
            // The amount is rounded to two decimals in the default locale, so 12.5 becomes 12.50
            // after the symbol and a space; some locales use a comma as the separator.
            val money: String = Html.fromHtml("&yen").toString() + " " + java.lang.String.format("%.2f",resp.amount)
            withdrawalMoneyTv.text = money
            // On page 1 an empty result clears the list and shows the no-data layout, and a
            // non-empty result replaces what was shown.
            if (pageNo == 1) {
                if (resp.details.isNullOrEmpty()) {
                    myMoneyAdapter.setNewInstance(null)
                    myMoneyAdapter.setEmptyView(R.layout.layout_money_empty)
                } else {
                    myMoneyAdapter.setNewInstance(resp.details)
                }
            } else {
                if (resp.details.isNullOrEmpty()) {
                    // An empty later page ends paging, and the footer then shows the no-more-data
                    // text.
                    requireView().findViewById<SmartRefreshLayout>(R.id.withdrawal_refreshLayout).finishLoadMoreWithNoMoreData()
                } else {
                    myMoneyAdapter.addData(resp.details)
                    requireView().findViewById<SmartRefreshLayout>(R.id.withdrawal_refreshLayout).finishLoadMore(20)
                }
            }
        })

        // The server's error message is shown as a short toast after both pending animations are
        // closed.
        viewModel.errorMsg.observe(viewLifecycleOwner, Observer {
            it?.let {
                // Both calls are made because either a refresh or a load-more may be pending; a
                // failed load-more steps the page back first.
                if (requireView().findViewById<SmartRefreshLayout>(R.id.withdrawal_refreshLayout).isLoading) pageNo--
                requireView().findViewById<SmartRefreshLayout>(R.id.withdrawal_refreshLayout).finishRefresh(20)
                requireView().findViewById<SmartRefreshLayout>(R.id.withdrawal_refreshLayout).finishLoadMore(20)
                ToastUtils.showShort(it)
            }
        })
    }
}
