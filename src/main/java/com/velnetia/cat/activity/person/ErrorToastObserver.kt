/*
 * Shows each non-null error message from the view model as a short toast.
 */
package com.velnetia.cat.activity.person

import androidx.lifecycle.Observer
import com.velnetia.cat.utils.ToastUtils

internal object ErrorToastObserver : Observer<String> {
    override fun onChanged(error: String?) {
        error?.let { ToastUtils.showShort(it) }
    }
}
