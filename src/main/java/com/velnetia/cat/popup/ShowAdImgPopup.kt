/*
 * Previews a list of image URLs in a swipeable pager that opens on the given position, with a back
 * image that closes the preview.
 */
package com.velnetia.cat.popup

import android.content.Context
import android.widget.ImageView
import com.lxj.xpopup.core.CenterPopupView
import com.lxj.xpopup.widget.HackyViewPager
import com.velnetia.cat.R
import com.velnetia.cat.adapter.PhotoViewAdapter

/**
 * 图片预览
 */
class ShowAdImgPopup(
        context: Context,
        var linkUrl:List<String>,
        var position:Int
) : CenterPopupView(context) {
    override fun onCreate() {
        super.onCreate()
        // The adapter is set before currentItem so that the pager has pages to select from.
        findViewById<HackyViewPager>(R.id.pager).adapter= PhotoViewAdapter(linkUrl)//加载图片
        findViewById<HackyViewPager>(R.id.pager).currentItem=position
        // For example, 5 images give a limit of 2 pages kept on each side. One image gives 0,
        // which a ViewPager treats as its minimum of 1.
        findViewById<HackyViewPager>(R.id.pager).offscreenPageLimit= linkUrl.size/2

        findViewById<ImageView>(R.id.img_back).setOnClickListener {
            dismiss()
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.popup_show_ad_img
    }
}
