/*
 * Shows the user's balance total and a paged list of balance entries loaded through MainViewModel.
 * initView wires the list and the refresh layout: a pull-to-refresh resets pageNo to 1, and a
 * load-more raises it, and both re-request the assets and one page of 20 entries for moneyType.
 * initData loads page 1 when the fragment starts. The observers in startObserve then read pageNo
 * to decide whether to replace the list or append to it, and they step it back when a load-more
 * fails. pageNo is therefore state that the listeners and the observers share.
 */
package com.velnetia.cat.fragment.person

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
import com.velnetia.cat.adapter.person.MyMoneyAdapter
import com.velnetia.cat.base.BaseFragment
import com.velnetia.cat.model.bean.req.GetBalanceDetailsReq
import com.velnetia.cat.model.repository.MainRepository
import com.velnetia.cat.utils.ToastUtils
import com.velnetia.cat.viewmodel.main.MainViewModel

class MoneyDetailsFragment : BaseFragment<MainViewModel>(){
    /**
     * One adapter is kept for the fragment's lifetime, and each page of entries is put into it,
     * either replacing the list or appended to it.
     */
    var myMoneyAdapter=MyMoneyAdapter(false,true)
    /**
     * The 1-based page sent with each request. It must be set before the request, because the
     * response observer reads it to pick between replacing and appending.
     */
    var pageNo=1

    /**
     * Sent unchanged as the first field of every GetBalanceDetailsReq, and nothing in this file
     * changes it.
     */
    var moneyType=1

    override fun initView(savedInstanceState: Bundle?) {
        requireView().findViewById<RecyclerView>(R.id.rc_money_details).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.rc_money_details).adapter=myMoneyAdapter

        requireView().findViewById<SmartRefreshLayout>(R.id.money_refreshLayout) .setRefreshHeader(MaterialHeader(activity))
        // This is a static field on ClassicsFooter, so it must be assigned before the footer below
        // is built. The text then also applies to any ClassicsFooter created later.
        ClassicsFooter.REFRESH_FOOTER_NOTHING=getString(R.string.footer_nothing)
        requireView().findViewById<SmartRefreshLayout>(R.id.money_refreshLayout).setRefreshFooter(ClassicsFooter(activity))

        requireView().findViewById<SmartRefreshLayout>(R.id.money_refreshLayout).setOnRefreshListener {
            // Going back to page 1 makes the response observer replace the list instead of
            // appending to it.
            pageNo=1
            viewModel.getUserAssets()
            viewModel.getBalanceDetails(MainRepository.assembleRequestBody(GetBalanceDetailsReq(moneyType,pageNo,20)))
        }

        requireView().findViewById<SmartRefreshLayout>(R.id.money_refreshLayout).setOnLoadMoreListener {
            // The page is raised before the request, so going from 2 to 3 asks for page 3 with 20
            // entries.
            pageNo+=1
            viewModel.getUserAssets()
            viewModel.getBalanceDetails(MainRepository.assembleRequestBody(GetBalanceDetailsReq(moneyType,pageNo,20)))
        }


    }

    override fun initData() {
        pageNo=1
        viewModel.getBalanceDetails(MainRepository.assembleRequestBody(GetBalanceDetailsReq(moneyType,pageNo,20)))
    }

    override fun startObserve() {
        viewModel.mException.observe(viewLifecycleOwner, Observer {
            it?.let {
                onError(it)
                // A failed load-more steps the page back, so the next one asks for the same page.
                if (requireView().findViewById<SmartRefreshLayout>(R.id.money_refreshLayout).isLoading) pageNo-=1
                // Both actions are closed because either one may be running, and false marks it as
                // failed.
                requireView().findViewById<SmartRefreshLayout>(R.id.money_refreshLayout).finishRefresh(false)
                requireView().findViewById<SmartRefreshLayout>(R.id.money_refreshLayout).finishLoadMore(false)
                myMoneyAdapter.setEmptyView(getErrorView(requireView().findViewById<RecyclerView>(R.id.rc_money_details)))
            }
        })
        viewModel.respBalanceDetails.observe(viewLifecycleOwner, Observer {
            // The header closes after a 20 ms delay.
            requireView().findViewById<SmartRefreshLayout>(R.id.money_refreshLayout).finishRefresh(20)
            // Html.fromHtml turns the "&yen" entity into the yen sign; the amount keeps two
            // decimals, e.g. 12.5 shows as "12.50".
            requireView().findViewById<TextView>(R.id.txt_all_money)
                .text="${Html.fromHtml("&yen")} ${"%.2f".format(it.amount)}"

            // On page 1 the list is replaced, or cleared with the empty layout when there are no
            // details. On a later page, empty details end paging with the no-more-data footer, and
            // otherwise the entries are appended.
            if (pageNo==1){
                if (it.details.isNullOrEmpty()) {
                    myMoneyAdapter.setNewInstance(null)
                    myMoneyAdapter.setEmptyView(R.layout.layout_money_empty)
                }else{
                    myMoneyAdapter.setNewInstance(it.details)
                }
            }else if (it.details.isNullOrEmpty()){
                requireView().findViewById<SmartRefreshLayout>(R.id.money_refreshLayout)
                    .finishLoadMoreWithNoMoreData()
            }else {
                myMoneyAdapter.addData(it.details)
                requireView().findViewById<SmartRefreshLayout>(R.id.money_refreshLayout)
                    .finishLoadMore(20)
            }
        })

        viewModel.errorMsg.observe(viewLifecycleOwner, Observer {
            it?.let {
                // This path also steps the page back on a failed load-more. It closes both actions
                // after the 20 ms delay rather than as failures, and it shows a toast instead of
                // the error view.
                if (requireView().findViewById<SmartRefreshLayout>(R.id.money_refreshLayout).isLoading) pageNo-=1
                requireView().findViewById<SmartRefreshLayout>(R.id.money_refreshLayout).finishRefresh(20)
                requireView().findViewById<SmartRefreshLayout>(R.id.money_refreshLayout).finishLoadMore(20)
                //弹出错误消息
                ToastUtils.showShort(it)
            }
        })
    }

    override fun layoutId() = R.layout.fragment_money_details

}
