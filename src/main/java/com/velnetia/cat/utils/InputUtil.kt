/*
 * Clears InputMethodManager's private view fields that hold a view of the given context, so that
 * context can be garbage-collected.
 */
package com.velnetia.cat.utils

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import java.lang.reflect.Field

object InputUtil {
    @SuppressLint("PrivateApi")
    public fun fixInputMethodManagerLeak(context: Context) {
        val imm =
            context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        // Checked in this order; the loop stops at the first field whose view belongs to another
        // context, so later fields are left untouched.
        val fieldNames = arrayOf("mCurRootView", "mServedView", "mNextServedView")
        var field: Field?
        for (fieldName in fieldNames) {
            try {
                // Throws NoSuchFieldException when the class has no field of this name; the catch
                // below logs it and the loop moves on to the next name.
                field = imm.javaClass.getDeclaredField(fieldName)
                if (!field.isAccessible) {
                    field.isAccessible = true
                }
                val obj = field[imm]
                // Null or non-View values are skipped, and the next field is tried.
                if (obj != null && obj is View) {
                    if (obj.context != context) {
                        // 被InputMethodManager持有引用的context是已经被销毁了的activity，则不往下处理
                        break
                    }
                    // 置空，破坏掉path to gc节点
                    field[imm] = null
                }
            } catch (t: Throwable) {
                t.printStackTrace()
            }

        }
    }
}
