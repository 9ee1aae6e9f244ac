/*
 * Tracks focus on the total-amount field in shared flags; on gaining focus, it marks the field
 * focused and sets the first-focus flag only when the count field has not been focused yet.
 */
package com.velnetia.cat.activity.main

import android.view.View

import kotlin.jvm.internal.Ref

class AllMoneyFocusListener(
    private val allMoneyFocus: Ref.BooleanRef,
    private val allMoneyFirstFocus: Ref.BooleanRef,
    private val redPacketNumFocus: Ref.BooleanRef
) :
    View.OnFocusChangeListener {
    override fun onFocusChange(
        v: View?,
        hasFocus: Boolean
    ) {
        if (hasFocus) {
            allMoneyFocus.element = true
            // With RedPacketNumFocusListener, this makes the first-focus flag true only when the
            // amount field took focus before the count field.
            allMoneyFirstFocus.element = !redPacketNumFocus.element
        }
    }
}
