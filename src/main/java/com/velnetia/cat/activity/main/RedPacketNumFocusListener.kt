/*
 * Tracks focus on the red packet count field; on gaining focus, it marks the field focused and
 * copies whether the amount field was already focused into the first-focus flag.
 */
package com.velnetia.cat.activity.main

import android.view.View

import kotlin.jvm.internal.Ref

class RedPacketNumFocusListener(
    private val redPacketNumFocus: Ref.BooleanRef,
    private val allMoneyFirstFocus: Ref.BooleanRef,
    private val allMoneyFocus: Ref.BooleanRef
) :
    View.OnFocusChangeListener {
    override fun onFocusChange(
        v: View?,
        hasFocus: Boolean
    ) {
        if (hasFocus) {
            redPacketNumFocus.element = true
            allMoneyFirstFocus.element = allMoneyFocus.element
        }
    }
}
