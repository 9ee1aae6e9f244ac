/*
 * Shows a grid of red-packet ad images, three to a square cell per row, with a white placeholder
 * while loading. Taps on the image reach the child-click listener registered in init.
 */
package com.velnetia.cat.adapter.main

import android.widget.ImageView

import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.velnetia.cat.R

/**
 * 红包页-广告图片列表适配器
 */
class RedPacketADImgAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_redpacket_ad_img) {
    init {
        addChildClickViewIds(R.id.img_redpacket_ad)
    }

    override fun convert(holder: BaseViewHolder, item: String) {
        // Example: a 1080px-wide screen at density 3 gives (1080 - 240) / 3 = 280px cells.
        val cellSize = (ScreenUtils.getScreenWidth() - SizeUtils.dp2px(80f)) / 3
        val imgRedPacketAd = holder.getView<ImageView>(R.id.img_redpacket_ad)

        val layoutParams = imgRedPacketAd.layoutParams
        layoutParams.width = cellSize
        layoutParams.height = cellSize
        imgRedPacketAd.layoutParams = layoutParams
        // Target.SIZE_ORIGINAL asks Glide to decode the image at its source size, not fitted to
        // the 280px cell.
        Glide.with(holder.getView<ImageView>(R.id.img_redpacket_ad)).load(item).placeholder(R.mipmap.ic_white).override(Target.SIZE_ORIGINAL).into(holder.getView<ImageView>(R.id.img_redpacket_ad))
    }
}
