package com.velnetia.cat.presenter

import android.content.Context
import com.velnetia.cat.utils.ToastUtils
import com.ypx.imagepicker.presenter.IPickerPresenter

/**
 * The picker presenter the screens hand to ImagePicker: tells the user when more pictures were
 * chosen than the picker allows.
 */
class WeChatPresenter : IPickerPresenter {
    override fun overMaxCountTip(context: Context, maxCount: Int) {
        ToastUtils.showShort("最多只能选择${maxCount}张图片")
    }

    companion object {
        /** Whether a pick goes on to the picker's compress screen; ChangeAvatarPopup turns it off. */
        var isAutoJumpCompressImageActivity = true
    }
}
