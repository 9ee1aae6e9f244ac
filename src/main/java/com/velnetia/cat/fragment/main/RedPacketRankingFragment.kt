/*
 * Shows a red-bag ranking: the current user's own rank and amount, a header for the top three and
 * a scrolling list for the rest. initView sets up the list and pull-to-refresh, initData asks for
 * the first page of 50, and startObserve draws each response the view model posts to
 * respRedBagRanking. The shared pageNo tells the observer whether a response replaces the header
 * and list or is appended, and errorMsg values are shown as toasts.
 */
package com.velnetia.cat.fragment.main

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.scwang.smart.refresh.header.MaterialHeader
import com.velnetia.cat.R
import com.velnetia.cat.adapter.main.LeaderboardAdapter
import com.velnetia.cat.base.BaseFragment
import com.velnetia.cat.model.bean.req.GetRedBagRankingReq
import com.velnetia.cat.model.repository.MainRepository
import com.velnetia.cat.utils.ToastUtils
import com.velnetia.cat.viewmodel.main.MainViewModel
import kotlinx.android.synthetic.main.fragment_redpacket_ranking.*

class RedPacketRankingFragment : BaseFragment<MainViewModel>() {
    lateinit var leaderboardAdapter: LeaderboardAdapter

    // Page checked by the observer: 1 means the next response rebuilds the header and list, any
    // other value appends to the list.
    var pageNo = 1

    override fun layoutId() = R.layout.fragment_redpacket_ranking


    override fun initView(savedInstanceState: Bundle?) {
        rc_redpacket_ranking.layoutManager = LinearLayoutManager(context)
        leaderboardAdapter = LeaderboardAdapter(false)

        rc_redpacket_ranking.adapter = leaderboardAdapter

        srf_redpacket_ranking.setRefreshHeader(MaterialHeader(activity))
        // Pull-to-refresh reloads the ranking from the first page
        srf_redpacket_ranking.setOnRefreshListener {
            pageNo = 1
            viewModel.getRedBagRanking(
                MainRepository.assembleRequestBody(
                    GetRedBagRankingReq(
                        pageNo,
                        50
                    )
                )
            )
        }

    }


    override fun initData() {
        // Requests page 1 with 50 entries directly, so it relies on pageNo still being 1 when the
        // response arrives.
        viewModel.getRedBagRanking(MainRepository.assembleRequestBody(GetRedBagRankingReq(1, 50)))
    }

    override fun startObserve() {
        viewModel.respRedBagRanking.observe(viewLifecycleOwner, Observer { data ->
            srf_redpacket_ranking.finishRefresh(20)
            val rankingList = data.userList
            val user = data.userInfo

            // A ranking of 0 is shown as a dash instead of the number.
            if (user.ranking == 0) {
                txt_ranking.text = "-"
            } else {
                txt_ranking.text = user.ranking.toString()
            }
            txt_user_name.text = user.name.toString()
            // Two decimals, so 12.5 becomes "12.50"; String.format uses the default locale, so the
            // separator may be a comma.
            txt_money.text = String.format("%.2f", user.receiveAmount)
            Glide.with(img_user_avatar).load(user.picture).placeholder(R.mipmap.ic_avater)
                .into(
                    img_user_avatar
                )


            // Only a first-page response touches the top-three header.
            if (pageNo == 1) {
                // The top three are shown in the header, the rest in the list
                if (rankingList.size > 3){
                    rc_redpacket_ranking.visibility = View.VISIBLE
                    txt_user_name_first.text = rankingList[0].name
                    txt_user_income_first.text = String.format("%.2f", rankingList[0].receiveAmount)

                    Glide.with(img_user_avatar_first).load(rankingList[0].picture)
                        .placeholder(R.mipmap.ic_avater).into(img_user_avatar_first)
                    txt_user_name_second.text = rankingList[1].name
                    txt_user_income_second.text = String.format("%.2f", rankingList[1].receiveAmount)
                    Glide.with(img_user_avatar_second).load(rankingList[1].picture)
                        .placeholder(R.mipmap.ic_avater).into(img_user_avatar_second)
                    txt_user_name_third.text = rankingList[2].name
                    txt_user_income_third.text = String.format("%.2f", rankingList[2].receiveAmount)

                    Glide.with(img_user_avatar_third).load(rankingList[2].picture)
                        .placeholder(R.mipmap.ic_avater).into(img_user_avatar_third)

                    // Leaves the entries from fourth place on, so a full page of 50 puts 47 rows
                    // in the list.
                    val list = rankingList.drop(3)
                    leaderboardAdapter.setNewInstance(
                        list.toMutableList()
                    )
                }else{
                    // With three or fewer entries only the list is hidden; the header views are
                    // not cleared and keep their earlier values.
                    rc_redpacket_ranking.visibility = View.GONE
                }

            } else {
                // Later pages are appended whole, with no entries dropped, because the top three
                // come only from page 1.
                leaderboardAdapter.addData(rankingList)

            }

        })
        // Null messages are skipped, so only non-null text produces a toast.
        viewModel.errorMsg.observe(viewLifecycleOwner, Observer { errorMsg ->
            errorMsg?.let {
                ToastUtils.showShort(errorMsg)
            }
        })
    }
}
