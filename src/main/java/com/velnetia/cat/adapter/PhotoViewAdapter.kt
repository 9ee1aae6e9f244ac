/*
 * Pages through image URLs as an effectively endless ViewPager: the count is Int.MAX_VALUE / 2 and
 * each position wraps onto the list. Each page is a PhotoView that Glide loads with a white
 * placeholder, and each gets a SuppMatrixListener.
 */
package com.velnetia.cat.adapter

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import com.lxj.xpopup.photoview.PhotoView
import com.velnetia.cat.R

class PhotoViewAdapter(var urls: List<String>) : PagerAdapter() {

    override fun getCount(): Int {
        return Int.MAX_VALUE / 2
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // The page object is the PhotoView itself, as returned by instantiateItem.
        return `object` === view
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val photoView = PhotoView(container.context)
        // Needs a non-empty list; for example, 3 URLs and position 7 give 7 % 3 = 1, the second
        // URL.
        val realPosition = position % urls.size
        Glide.with(photoView)
            .load(urls[realPosition])
            .placeholder(R.mipmap.ic_white)
            .into(photoView)
        photoView.setOnMatrixChangeListener(SuppMatrixListener(photoView))

        container.addView(photoView)
        return photoView
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

}
