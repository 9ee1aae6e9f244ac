/*
 * Shows each non-null string it observes as a short toast; nulls are ignored.
 */
package com.velnetia.cat.activity.main

import androidx.lifecycle.Observer
import com.velnetia.cat.utils.ToastUtils

object ErrorMsgObserver : Observer<String> {
    override fun onChanged(s: String?) {
        if (s != null) {
            ToastUtils.showShort(s)
        }
    }
}
