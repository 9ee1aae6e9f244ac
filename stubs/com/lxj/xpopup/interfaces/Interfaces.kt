// Stand-in for XPopup's listener interfaces (com.lxj.xpopup.interfaces): the XPopup library is not
// served by any registry reachable here. Members as the app's callers use them.
package com.lxj.xpopup.interfaces

import android.content.Context
import android.widget.ImageView
import com.lxj.xpopup.core.BasePopupView
import java.io.File

/** Told of each step of a popup's life; onBackPressed returns true when it has handled the back press. */
interface XPopupCallback {
    fun onCreated(popupView: BasePopupView?)
    fun beforeShow(popupView: BasePopupView?)
    fun onShow(popupView: BasePopupView)
    fun onDismiss(popupView: BasePopupView?)
    fun beforeDismiss(popupView: BasePopupView?)
    fun onBackPressed(popupView: BasePopupView?): Boolean
}

fun interface OnConfirmListener {
    fun onConfirm()
}

fun interface OnCancelListener {
    fun onCancel()
}

/** Loads the images of an image viewer, and fetches one as a file for saving. */
interface XPopupImageLoader {
    fun loadImage(position: Int, url: Any, imageView: ImageView)
    fun getImageFile(context: Context, uri: Any): File?
}
