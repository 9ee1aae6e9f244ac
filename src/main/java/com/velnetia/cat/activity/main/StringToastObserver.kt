/*
 * Shows each non-null string it observes as a short toast, and ignores null.
 */
package com.velnetia.cat.activity.main

import androidx.lifecycle.Observer
import com.velnetia.cat.utils.ToastUtils

object StringToastObserver : Observer<String> {
    override fun onChanged(value: String?) {
        value?.run {
            ToastUtils.showShort(value)
        }

    }
}
