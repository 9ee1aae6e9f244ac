/*
 * Shows the avatars of red-packet participants in cells one eighth of the screen width less 60dp.
 * Each cell is sized when its holder is created. The cell at position
 * MyRedPacketDetailActivity.needShowUserAvaterSize - 1 shows a "more" text instead of an avatar,
 * and that static value is read again on each bind.
 */
package com.velnetia.cat.adapter.main

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.velnetia.cat.R
import com.velnetia.cat.activity.main.MyRedPacketDetailActivity
import com.velnetia.cat.model.bean.resp.GetRedEnvelopesResp
import com.velnetia.cat.view.CircleImage

/**
 * 红包-参与用户的头像
 */
class RedPacketUserImgAdapter : BaseQuickAdapter<GetRedEnvelopesResp.UserInfo, BaseViewHolder>(R.layout.item_redpacket_user_img) {
    /**
     * The layout is inflated here so the cell size and padding are set once per holder, before any
     * bind, which makes every cell the same square size.
     */
    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_redpacket_user_img, parent, false)

        // Example: a 1080px-wide screen at density 3 gives (1080 - 180) / 8 = 112px cells. The 4dp
        // padding (12px on each side) leaves 88px for content.
        view.layoutParams.height = (ScreenUtils.getScreenWidth() - SizeUtils.dp2px(60f)) / 8
        view.layoutParams.width = (ScreenUtils.getScreenWidth() - SizeUtils.dp2px(60f)) / 8
        SizeUtils.dp2px(4f).let {
            view.setPadding(it, it, it, it)
        }
        return createBaseViewHolder(view)
    }

    override fun convert(holder: BaseViewHolder, item: GetRedEnvelopesResp.UserInfo) {
        val imgRedPacketUserAvater = holder.getView<CircleImage>(R.id.img_redpacket_user_avater)
        val txtMore = holder.getView<TextView>(R.id.txt_more)
        // Only the position decides this. The user at that position has no picture loaded, and the
        // "more" text takes its place.
        if (holder.adapterPosition == MyRedPacketDetailActivity.needShowUserAvaterSize - 1) {
            txtMore.visibility = View.VISIBLE
            imgRedPacketUserAvater.visibility = View.GONE
        } else {
            // Both visibilities are set in each branch so a reused holder that showed "more" goes
            // back to showing an avatar.
            txtMore.visibility = View.GONE
            imgRedPacketUserAvater.visibility = View.VISIBLE
            Glide.with(imgRedPacketUserAvater).load(item.picture).placeholder(R.mipmap.ic_avater).into(imgRedPacketUserAvater)
        }
    }

}
