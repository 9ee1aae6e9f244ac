/*
 * Click handler that only shows a toast saying a re-published red packet's content cannot be
 * edited.
 */
package com.velnetia.cat.activity.main

import android.view.View

import com.velnetia.cat.utils.ToastUtils

object ResendEditBlockedClickListener : View.OnClickListener {
    override fun onClick(
        v: View?
    ) {
        ToastUtils.showShort("二次发布红包不允许编辑红包内容")
    }
}
