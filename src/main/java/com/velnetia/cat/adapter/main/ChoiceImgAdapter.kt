/*
 * Shows a grid of cover images picked for sending a red packet, three to a row. The item "addimg"
 * marks the add-image tile, and every other item is an image path or URL. Taps on the delete icon
 * reach the child-click listener registered in init. Whether the delete icon shows depends on
 * SendRedPacketActivity.isAgainSendRedPacket, which is read again on each bind.
 */
package com.velnetia.cat.adapter.main

import android.view.View
import android.widget.ImageView

import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.velnetia.cat.R
import com.velnetia.cat.activity.main.SendRedPacketActivity

/**
 * 发红包选择封面图片列表 Adapter
 */
class ChoiceImgAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_chioce_img) {
    init {
        addChildClickViewIds(R.id.img_delete)
    }

    override fun convert(holder: BaseViewHolder, item: String) {
        // Example: a 1080px-wide screen at density 3 gives (1080 - 180) / 3 = 300px square cells.
        // This uses the full screen width.
        val cellSize = (ScreenUtils.getScreenWidth() - SizeUtils.dp2px(60f)) / 3
        val imgChoiceImage = holder.getView<ImageView>(R.id.img_choice_image)
        val imgDelete = holder.getView<ImageView>(R.id.img_delete)

        val layoutParams = imgChoiceImage.layoutParams
        layoutParams.width = cellSize
        layoutParams.height = cellSize
        imgChoiceImage.layoutParams = layoutParams

        if (item == "addimg") {
            imgDelete.visibility = View.GONE
            val padding = SizeUtils.dp2px(30f)
            imgChoiceImage.setPadding(padding, padding, padding, padding)
            Glide.with(context).load(R.mipmap.ic_choice_img).into(imgChoiceImage)
        } else {
            // Zero padding is set on purpose: a recycled holder that last showed the add tile
            // would otherwise keep its 30dp inset around a picked image.
            val padding = SizeUtils.dp2px(0f)
            imgChoiceImage.setPadding(padding, padding, padding, padding)
            // While this flag is set, picked images show without a delete icon.
            if (SendRedPacketActivity.isAgainSendRedPacket) {
                imgDelete.visibility = View.GONE
                Glide.with(context).load(item).into(imgChoiceImage)
            } else {
                imgDelete.visibility = View.VISIBLE
                Glide.with(context).load(item).into(imgChoiceImage)
            }
        }

    }

}
