/*
 * Image viewer popup with its own layout and background color, and a save button that calls the
 * viewer's save.
 */
package com.velnetia.cat.popup

import android.content.Context
import android.widget.Button
import com.lxj.xpopup.core.ImageViewerPopupView
import com.velnetia.cat.R

class BigImageViewerPopup(context:Context): ImageViewerPopupView(context) {
    override fun onCreate() {
        // super.onCreate runs first, so the bgColor set below comes after the base viewer's own
        // setup.
        super.onCreate()
        bgColor = context.resources.getColor(R.color.image_balck)
        findViewById<Button>(R.id.btn_save_image).setOnClickListener {
            save()
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.popup_big_image_viewer
    }
}
