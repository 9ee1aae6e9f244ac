/*
 * Binds one red-packet row for either the received list or the sent list, chosen once by
 * isReceived. Each row shows the content, the amount with two decimals, the add time and the first
 * picture taken from linkUrl. Received rows show whether the packet was doubled and hide the
 * question view. Sent rows map the status code to text and show that view, which is registered for
 * child clicks.
 */
package com.velnetia.cat.adapter.main

import android.view.View
import android.widget.ImageView

import com.blankj.utilcode.util.TimeUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.velnetia.cat.R
import com.velnetia.cat.model.bean.resp.ReceiveRedEnvelopesListResp

/**
 * 我的红包列表 Adapter: isReceived true for the packets I received, false for the ones I sent (those
 * rows carry the "再次发布" button and their status).
 */
class MyRedPacketAdapter(private val isReceived: Boolean) :
    BaseQuickAdapter<ReceiveRedEnvelopesListResp.Red, BaseViewHolder>(R.layout.item_my_redpacket) {
    /**
     * Registers the view for the adapter's child-click callback. It is visible only on sent rows,
     * so only those rows can fire it.
     */
    init {
        addChildClickViewIds(R.id.tv_rpd_red_packet_question)
    }

    override fun convert(holder: BaseViewHolder, item: ReceiveRedEnvelopesListResp.Red) {
        holder.setText(R.id.txt_redpacket_content, item.content)
        // Two decimals plus the yuan suffix: an amount of 3.5 shows "3.50元".
        holder.setText(R.id.txt_redpacket_amount, String.format("%.2f元", item.amount))
        // addTime is read as epoch milliseconds and shown as year.month.day hour:minute.
        holder.setText(R.id.txt_redpacket_time, TimeUtils.millis2String(item.addTime, TimeUtils.getSafeDateFormat("yyyy.MM.dd HH:mm")))
        // linkUrl is the pictures' JSON-like array text; the first one stands for the packet.
        val firstImg = item.linkUrl.replace("[", "").replace("]", "").replace("\"", "").split(",")[0]
        // A worked case: ["a.jpg","b.jpg"] loses its brackets and quotes to become a.jpg,b.jpg,
        // and a.jpg is loaded.
        Glide.with(context).load(firstImg).placeholder(R.mipmap.ic_white).into(holder.getView<ImageView>(R.id.img_redpacket_ad))
        if (isReceived) {
            holder.setText(R.id.txt_redpacket_status, if (item.isDoubleReceiv) "已领取（翻倍）" else "已领取")
            // Visibility is set in both branches because recycled rows keep the last value set.
            holder.getView<View>(R.id.tv_rpd_red_packet_question).visibility = View.GONE
        } else {
            // Status 3 adds the receive count, so 2 gives "领取中 2人已领取". Codes outside 0 to 7 leave
            // the status blank.
            holder.setText(R.id.txt_redpacket_status, when (item.status) {
                0 -> "等待支付"
                1 -> "取消支付"
                2 -> "审核中"
                3 -> "领取中 ${item.receiveCount}人已领取"
                4 -> "领取完成"
                5 -> "已过期"
                6 -> "审核失败"
                7 -> "已撤回"
                else -> ""
            })
            holder.getView<View>(R.id.tv_rpd_red_packet_question).visibility = View.VISIBLE
        }
    }
}
