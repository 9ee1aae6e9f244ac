/*
 * Left-pads a number with zeros, e.g. width 3 and 7 give "007".
 */
package com.velnetia.cat.utils

object  StringUtils {
    fun supplementZero(width: Int, number: Any): String {
        return String.format("%0" + width + "d", number)

    }
}
