/*
 * Binds one message record per item_message row: unread badge, title, body, send time and an icon
 * chosen from the title text.
 */
package com.velnetia.cat.adapter.person

import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.velnetia.cat.R
import com.velnetia.cat.model.bean.resp.GetMessageResp

class MessageAdapter : BaseQuickAdapter<GetMessageResp.GetMessageRespItem, BaseViewHolder>(R.layout.item_message) {
    override fun convert(holder: BaseViewHolder, item: GetMessageResp.GetMessageRespItem) {
        // The new-message badge is visible only when isHaveRead is 0; any other value hides it.
        holder.setVisible(R.id.txt_task_isnew, item.isHaveRead == 0)
        holder.setText(R.id.txt_message_title, item.title)
        holder.setText(R.id.txt_message_content, item.content)
        // addTime is multiplied by 1000 and then formatted as milliseconds, so it is read as
        // seconds: 90 becomes 90000 ms.
        holder.setText(R.id.txt_message_time, TimeUtils.millis2String(item.addTime.toLong() * 1000, TimeUtils.getSafeDateFormat("yyyy.MM.dd HH:mm")))
        // Branches are tried in order, so a title holding both keywords gets ic_msg_expansion, and
        // a title with neither gets ic_review_succ.
        holder.setImageResource(R.id.img_message_type, when {
            item.title.contains("扩张") -> R.mipmap.ic_msg_expansion
            item.title.contains("失败") -> R.mipmap.ic_review_fail
            else -> R.mipmap.ic_review_succ
        })
    }

}
