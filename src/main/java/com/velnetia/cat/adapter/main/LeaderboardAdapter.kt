/*
 * Lists leaderboard rows with rank, name, avatar and an amount in yuan. The constructor flag
 * isRevenue picks whether sumProfit or receiveAmount is shown.
 */
package com.velnetia.cat.adapter.main

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.velnetia.cat.R
import com.velnetia.cat.model.bean.resp.GetRedBagRankingResp

class LeaderboardAdapter(var isRevenue: Boolean) :
    BaseQuickAdapter<GetRedBagRankingResp.User, BaseViewHolder>(R.layout.item_leaderboard) {

    override fun convert(holder: BaseViewHolder, item: GetRedBagRankingResp.User) {
        // Ranks start at 4: the row at position 0 shows "4", position 1 shows "5", and so on.
        holder.setText(R.id.txt_position, (holder.adapterPosition+4).toString())
        holder.setText(R.id.txt_user_name, item.name)
        if (isRevenue) {
            // "%.2f" keeps two decimals, so 12.5 shows as "12.50元". The format follows the default
            // locale.
            holder.setText(R.id.txt_account, "%.2f".format(item.sumProfit) + "元")
        } else {
            holder.setText(R.id.txt_account, "%.2f".format(item.receiveAmount) + "元")
        }
        val imgUserAvatar = holder.itemView.findViewById<ImageView>(R.id.img_user_avatar)
        Glide.with(context).load(item.picture).placeholder(R.mipmap.ic_avater).into(imgUserAvatar)
    }

}
