/*
 * Renders one balance entry per item_my_money row as a signed amount, a status or balance line, a
 * type label and a time. Entries with type 3 are shown as outgoing, with a minus sign and a status
 * text picked from status. Every other type is shown as incoming, with a plus sign and the balance
 * after the entry. The two constructor flags change this text: isWithdrawalDetails changes how
 * status 0 reads, and isFriendIncome replaces the label and hides the balance line.
 */
package com.velnetia.cat.adapter.person

import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.velnetia.cat.R
import com.velnetia.cat.model.bean.resp.GetBalanceDetailResp

/**
 * Both flags are mutable and are read on each bind, so a change only shows in rows bound after it.
 */
class MyMoneyAdapter(var isFriendIncome: Boolean, var isWithdrawalDetails: Boolean) : BaseQuickAdapter<GetBalanceDetailResp.Detail, BaseViewHolder>(R.layout.item_my_money) {
    override fun convert(holder: BaseViewHolder, item: GetBalanceDetailResp.Detail) {
        if (item.type == 3) {//提现
            holder.setText(R.id.txt_group_money, "- " + String.format("%.2f", item.amount))
            holder.setTextColorRes(R.id.txt_group_money, R.color.color_txt)
            // A status outside 0 to 3 matches no branch and leaves txt_balance as it is.
            when (item.status) {
                0 -> {
                    // For status 0, a withdrawal-detail list shows the balance after the entry
                    // instead of the pending text.
                    if (isWithdrawalDetails) {
                        holder.setText(R.id.txt_balance, "余额 ${String.format("%.2f", item.balance)}")
                        holder.setTextColorRes(R.id.txt_balance, R.color.color_txt3)
                    } else {
                        holder.setText(R.id.txt_balance, "处理中")
                        holder.setTextColorRes(R.id.txt_balance, R.color.color_87db2f)
                    }
                }
                1 -> {
                    holder.setText(R.id.txt_balance, "提现成功")
                    holder.setTextColorRes(R.id.txt_balance, R.color.color_87db2f)
                }
                2 -> {
                    holder.setText(R.id.txt_balance, "处理中")
                    holder.setTextColorRes(R.id.txt_balance, R.color.color_c62b2b)

                }
                3 -> {
                    holder.setText(R.id.txt_balance, "提现失败")
                    holder.setTextColorRes(R.id.txt_balance, R.color.color_c62b2b)
                }
            }

        } else {
            holder.setText(R.id.txt_group_money, "+ " + String.format("%.2f", item.amount))
            holder.setTextColorRes(R.id.txt_group_money, R.color.color_fcc404)
            holder.setText(R.id.txt_balance, "余额 ${String.format("%.2f", item.balance)}")
            holder.setTextColorRes(R.id.txt_balance, R.color.color_txt3)
        }
        // Any type outside 0 to 4 falls back to the same label as type 0.
        holder.setText(R.id.txt_money_details, when (item.type) {
            0 -> "领取红包金额"
            1 -> "双倍红包奖励"
            2 -> "好友贡献收益"
            3 -> "余额提现"
            4 -> "提现退款"
            else -> "领取红包金额"
        }.let {
            // With isFriendIncome set, every row gets the friend-contribution label whatever its
            // type, and the balance line is hidden as a side effect inside let.
            if (isFriendIncome) {
                holder.setGone(R.id.txt_balance, true)
                "好友贡献收益"
            } else it
        })
        // addTime is treated as seconds here too, and this pattern leaves out the year.
        holder.setText(R.id.txt_time, TimeUtils.millis2String(item.addTime.toLong() * 1000, "MM月dd日 HH:mm"))
    }
}
