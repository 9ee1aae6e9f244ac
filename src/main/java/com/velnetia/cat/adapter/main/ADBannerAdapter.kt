/*
 * Shows banner pages for a large ad, where every page shares the user name, avatar and ad text
 * passed to the adapter, and each page's data string is the URL of its banner image. The adapter
 * passes its three strings to each holder it creates, and onBind forwards the page data to that
 * holder's bindData. Each banner image is first fetched as a bitmap capped at the app screen size
 * minus margins. When the bitmap arrives, its shape decides whether a cropped copy is shown or the
 * URL is loaded again straight into the view.
 */
package com.velnetia.cat.adapter.main

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.zhpan.bannerview.BaseBannerAdapter
import com.zhpan.bannerview.BaseViewHolder
import com.velnetia.cat.R

/**
 * 巨幅广告 Adapter
 */
class ADBannerAdapter(var adContent: String,var userName: String, var userAvatar: String) : BaseBannerAdapter<String, ADBannerAdapter.PhotoViewHolder>() {
    /**
     * Each holder keeps the strings it was given when it was created, so reassigning the adapter's
     * fields later only reaches holders created after that.
     */
    override fun createViewHolder(parent: ViewGroup, itemView: View, viewType: Int): PhotoViewHolder {
        return PhotoViewHolder(itemView, adContent, userName, userAvatar)
    }

    override fun onBind(holder: PhotoViewHolder?, data: String, position: Int, pageSize: Int) {
        // The holder parameter is nullable here, and a null holder just skips the bind.
        holder?.bindData(data, position, pageSize)
    }

    override fun getLayoutId(viewType: Int): Int {
        return R.layout.item_ad_banner
    }

    class PhotoViewHolder(itemView: View, var adContent: String,var userName: String, var userAvatar: String) : BaseViewHolder<String>(itemView) {
        // The page's pending bitmap load; a new bind clears it, so an earlier bind's image can't land here.
        private var bannerTarget: CustomTarget<Bitmap>? = null

        override fun bindData(data: String, position: Int, pageSize: Int) {
            val bannerImage = itemView.findViewById<ImageView>(R.id.img_banner)
            val imgUserAvatar = itemView.findViewById<ImageView>(R.id.img_user_avatar)
            val txtUserName = itemView.findViewById<TextView>(R.id.txt_user_name)
            val txtAdContent = itemView.findViewById<TextView>(R.id.txt_ad_content)
            txtUserName.text = userName
            txtAdContent.text = adContent
            Glide.with(imgUserAvatar).load(userAvatar).placeholder(R.mipmap.ic_avater).into(imgUserAvatar)

            // Example: on a 1080px-wide screen at density 3, the width cap is 1080 - 90 = 990px,
            // and the height cap is the screen height minus 390px.
            val width = ScreenUtils.getAppScreenWidth() - SizeUtils.dp2px(30f)
            val height = ScreenUtils.getAppScreenHeight() - SizeUtils.dp2px(130f)

            Glide.with(bannerImage).clear(bannerTarget)
            // Clearing the view as well cancels any direct reload that an earlier bind started
            // from onResourceReady into this same ImageView.
            Glide.with(bannerImage).clear(bannerImage)
            bannerTarget = Glide.with(bannerImage).asBitmap().load(data).override(width, height).into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    // 竖图超过可用高度时裁掉底部，否则按比例显示
                    if (resource.height > resource.width) {
                        // Example: on a 2340px-tall screen at density 3, cropHeight is 2340 - 300
                        // = 2040, so a 1000x2200 bitmap keeps only its top 2040 rows.
                        val cropHeight = ScreenUtils.getAppScreenHeight() - SizeUtils.dp2px(100f)
                        if (resource.height > cropHeight) {
                            val croppedBitmap = Bitmap.createBitmap(resource, 0, 0, resource.width, cropHeight)
                            bannerImage.setImageBitmap(croppedBitmap)
                        } else {
                            // Here the URL is requested again straight into the view, so
                            // centerCrop or fitCenter scales it instead of the size-capped bitmap
                            // being used.
                            Glide.with(bannerImage).load(data).dontAnimate().centerCrop().into(bannerImage)
                        }
                    } else {
                        Glide.with(bannerImage).load(data).dontAnimate().fitCenter().into(bannerImage)
                    }
                }

                // Nothing is removed from the ImageView when this target is cleared.
                override fun onLoadCleared(placeholder: Drawable?) {
                }
            })
        }
    }


}
