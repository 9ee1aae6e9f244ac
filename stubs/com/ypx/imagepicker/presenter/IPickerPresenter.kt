// Stand-in for ImagePicker's presenter (com.ypx.imagepicker.presenter): the ImagePicker library is not
// served by any registry reachable here. The app hands one in to each pick; the picker asks it to
// tell the user when more images were chosen than allowed (only the first maxCount are kept).
package com.ypx.imagepicker.presenter

import android.content.Context

interface IPickerPresenter {
    fun overMaxCountTip(context: Context, maxCount: Int)
}
