/*
 * Click handler that only shows a toast saying a red packet's amount and count cannot be changed
 * while it is being edited.
 */
package com.velnetia.cat.activity.main

import android.view.View

import com.velnetia.cat.utils.ToastUtils

object EditAmountAndCountBlockedClickListener : View.OnClickListener {
    override fun onClick(
        v: View?
    ) {
        ToastUtils.showShort("编辑红包不允许修改红包金额和数量")
    }
}
