/*
 * Shows a profit leaderboard for page 1 with 50 entries per request, fetched by initData and again
 * on each pull-to-refresh, and draws each response in the observer set up in startObserve. The
 * response's userInfo fills a personal row with rank, name, a two-decimal amount followed by 元,
 * and an avatar. The first three users of userList fill dedicated podium views, and the rest go to
 * the RecyclerView adapter. pageNo is shared by the refresh listener and the observer: at 1 a
 * response replaces the podium and the list, otherwise it is appended. Views are looked up with
 * requireView on every use, so these methods must only run while the fragment's view exists.
 */
package com.velnetia.cat.fragment.main

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.scwang.smart.refresh.header.MaterialHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.velnetia.cat.R
import com.velnetia.cat.adapter.main.LeaderboardAdapter
import com.velnetia.cat.base.BaseFragment
import com.velnetia.cat.model.bean.req.GetRedBagRankingReq
import com.velnetia.cat.model.repository.MainRepository
import com.velnetia.cat.utils.ToastUtils
import com.velnetia.cat.view.CircleImage
import com.velnetia.cat.viewmodel.main.MainViewModel

class RevenueRankingFragment : BaseFragment<MainViewModel>() {
    override fun layoutId(): Int {
        return R.layout.fragment_revenue_ranking
    }

    lateinit var leaderboardAdapter: LeaderboardAdapter
    /**
     * Page number sent with refresh requests; the observer reads it to choose between replacing
     * and appending. In this class it is only ever assigned 1.
     */
    var pageNo = 1
    override fun initView(savedInstanceState: Bundle?) {
        //初始化RecycleView
        val layoutmanager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rc_revenue_ranking).layoutManager=layoutmanager
        // The same adapter instance is kept for the fragment's life, and the observer replaces or
        // appends its data.
        leaderboardAdapter = LeaderboardAdapter(true)
        requireView().findViewById<RecyclerView>(R.id.rc_revenue_ranking).adapter = leaderboardAdapter

        requireView().findViewById<SmartRefreshLayout>(R.id.srf_revenue_ranking)
            .setRefreshHeader(MaterialHeader(requireActivity()))
        requireView().findViewById<SmartRefreshLayout>(R.id.srf_revenue_ranking).setOnRefreshListener {
            // Resetting to 1 before the request makes the next response rebuild the podium and
            // replace the adapter list instead of appending.
            pageNo = 1
            viewModel.getProfitRanking(
                MainRepository.assembleRequestBody(
                    GetRedBagRankingReq(pageNo, 50)
                )
            )
        }
    }

    override fun initData() {
        // Requests page 1 with a literal instead of pageNo, so this first load does not depend on
        // the field's current value.
        viewModel.getProfitRanking(
            MainRepository.assembleRequestBody(
                GetRedBagRankingReq(1, 50)
            )
        )
    }

    @SuppressLint("SetTextI18n")
    override fun startObserve() {

        viewModel.respProfitRanking.observe(viewLifecycleOwner) {
            // Stops the refresh animation after a 20 ms delay. It runs on every response,
            // including the first load, which was not started by a pull.
            requireView().findViewById<SmartRefreshLayout>(R.id.srf_revenue_ranking).finishRefresh(20)
            val list = it.userList
            val userInfo = it.userInfo
            // A rank of zero or below means the user is unranked and is shown as "-". For example,
            // 0 gives "-" and 7 gives "7".
            if (userInfo.ranking <= 0) {
                requireView().findViewById<TextView>(R.id.txt_ranking).text = "-"
            } else {
                requireView().findViewById<TextView>(R.id.txt_ranking).text =
                    userInfo.ranking.toString()
            }
            requireView().findViewById<TextView>(R.id.txt_user_name).text = userInfo.name.toString()
            // %.2f uses the default locale, so a sumProfit of 3.5 becomes "3.50元", or "3,50元" in
            // locales that use a comma as the decimal separator.
            requireView().findViewById<TextView>(R.id.txt_money).text =
                String.format("%.2f", userInfo.sumProfit) + "元"

            Glide.with(requireView().findViewById<CircleImage>(R.id.img_user_avatar))
                .load(userInfo.picture)
                .placeholder(R.mipmap.ic_avater)
                .into(requireView().findViewById<CircleImage>(R.id.img_user_avatar))


            if (pageNo == 1) {
                // The podium is filled only when more than three users come back. For example, 50
                // users put three on the podium and 47 in the list. With three or fewer, the list
                // is hidden and the podium views keep whatever they showed before.
                if (list.size > 3) {
                    requireView().findViewById<RecyclerView>(R.id.rc_revenue_ranking).visibility =
                        View.VISIBLE
                    with(requireView().findViewById<TextView>(R.id.txt_user_name_first)) {
                        val first = list.first()
                        text = first.name
                    }
                    with(requireView().findViewById<TextView>(R.id.txt_user_income_first)) {
                        val first = list.first()
                        text = String.format("%.2f", first.sumProfit) + "元"
                    }
                    Glide.with(requireView().findViewById<CircleImage>(R.id.img_user_avatar_first))
                        .load(list.first().picture)
                        .placeholder(R.mipmap.ic_avater)
                        .into(requireView().findViewById<CircleImage>(R.id.img_user_avatar_first))


                    with(requireView().findViewById<TextView>(R.id.txt_user_name_second)) {
                        val second = list[1]
                        text = second.name
                    }
                    with(requireView().findViewById<TextView>(R.id.txt_user_income_second)) {
                        val second = list[1]
                        text = String.format("%.2f", second.sumProfit) + "元"
                    }
                    Glide.with(requireView().findViewById<CircleImage>(R.id.img_user_avatar_second))
                        .load(list[1].picture)
                        .placeholder(R.mipmap.ic_avater)
                        .into(requireView().findViewById<CircleImage>(R.id.img_user_avatar_second))


                    with(requireView().findViewById<TextView>(R.id.txt_user_name_third)) {
                        val third = list[2]
                        text = third.name
                    }
                    with(requireView().findViewById<TextView>(R.id.txt_user_income_third)) {
                        val third = list[2]
                        text = String.format("%.2f", third.sumProfit) + "元"
                    }
                    Glide.with(requireView().findViewById<CircleImage>(R.id.img_user_avatar_third))
                        .load(list[2].picture)
                        .placeholder(R.mipmap.ic_avater)
                        .into(requireView().findViewById<CircleImage>(R.id.img_user_avatar_third))

                    // Ranks 4 and up go into the adapter, replacing any earlier data.
                    leaderboardAdapter.setNewInstance(list.drop(3).toMutableList())
                } else {
                    requireView().findViewById<RecyclerView>(R.id.rc_revenue_ranking).visibility =
                        View.GONE
                }
            } else {
                // Pages other than the first skip the podium and add their whole list to the end
                // of the adapter.
                leaderboardAdapter.addData(list)
            }
        }

        viewModel.errorMsg.observe(viewLifecycleOwner) {
            // Null error messages are ignored, and any other message is shown as a short toast.
            it?.let { msg ->
                ToastUtils.showShort(msg)
            }
        }
    }
}
