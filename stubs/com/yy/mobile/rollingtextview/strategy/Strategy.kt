// Stand-in for RollingTextView's strategies (com.yy.mobile.rollingtextview.strategy): the library is
// not served by any registry reachable here. A strategy tells which way a text change rolls.
package com.yy.mobile.rollingtextview.strategy

/** 1 to roll up, -1 to roll down, 0 for no roll. */
fun interface CharOrderStrategy {
    fun direction(old: CharSequence, new: CharSequence, charOrders: List<CharSequence>): Int
}

object Strategy {
    /**
     * Compares the texts aligned on the right: at the first differing character, up if the new
     * one comes later in a char order holding both (or the new text is longer), else down.
     */
    @JvmStatic
    fun NormalAnimation(): CharOrderStrategy = CharOrderStrategy { old, new, orders ->
        val n = maxOf(old.length, new.length)
        val a = old.padStart(n)
        val b = new.padStart(n)
        val i = (0 until n).firstOrNull { a[it] != b[it] } ?: return@CharOrderStrategy 0
        val order = orders.firstOrNull { a[i] in it && b[i] in it }
        when {
            a[i] == ' ' -> 1
            b[i] == ' ' -> -1
            order != null -> if (order.indexOf(b[i]) > order.indexOf(a[i])) 1 else -1
            else -> 1
        }
    }
}
