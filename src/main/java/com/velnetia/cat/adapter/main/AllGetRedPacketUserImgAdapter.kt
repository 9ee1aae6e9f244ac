/*
 * Shows the avatars of users who got a red packet, one per list row, loading each user's picture
 * URL with Glide.
 */
package com.velnetia.cat.adapter.main

import android.view.View
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.velnetia.cat.R
import com.velnetia.cat.model.bean.resp.GetRedEnvelopesResp

class AllGetRedPacketUserImgAdapter :
    BaseQuickAdapter<GetRedEnvelopesResp.UserInfo, BaseViewHolder>(R.layout.item_all_get_redpacket_user_img) {
    override fun convert(holder: BaseViewHolder, item: GetRedEnvelopesResp.UserInfo) {
        val imgRedPacketUserAvater = holder.getView<ImageView>(R.id.img_redpacket_user_avater)
        // Visibility is set to VISIBLE on every bind, whatever the layout's default is.
        imgRedPacketUserAvater.visibility = View.VISIBLE
        Glide.with(imgRedPacketUserAvater).load(item.picture).into(imgRedPacketUserAvater)
    }
}
