/*
 * Loads images for XPopup's viewer through Glide. loadImage shows a white placeholder, then the
 * image at its original pixel size. getImageFile downloads the source into Glide's cache and
 * returns that file.
 */
package com.velnetia.cat.activity.main

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target.SIZE_ORIGINAL
import com.lxj.xpopup.interfaces.XPopupImageLoader
import com.velnetia.cat.R
import java.io.File

class ImageLoader : XPopupImageLoader {
    override fun loadImage(position: Int, url: Any, imageView: ImageView) {
        Glide.with(imageView).load(url)
            .apply(
                RequestOptions().placeholder(R.mipmap.ic_white).override(
                    SIZE_ORIGINAL
                )
            )
            .into(imageView)
    }

    override fun getImageFile(context: Context, uri: Any): File? {
        try {
            // submit().get() blocks until the download ends, so it must not be called on the main
            // thread. Any failure is printed and yields null.
            return Glide.with(context).downloadOnly().load(uri).submit().get()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

}
