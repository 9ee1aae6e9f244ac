/*
 * Click handler that shows the same toast as the amount-and-count handler, saying amount and count
 * cannot be changed while editing.
 */
package com.velnetia.cat.activity.main

import android.view.View

import com.velnetia.cat.utils.ToastUtils

object EditAmountBlockedClickListener : View.OnClickListener {
    override fun onClick(
        v: View?
    ) {
        ToastUtils.showShort("编辑红包不允许修改红包金额和数量")
    }
}
