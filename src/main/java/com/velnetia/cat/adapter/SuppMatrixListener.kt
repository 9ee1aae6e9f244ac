/*
 * Each time the watched PhotoView's display rectangle changes, copies that view's supplementary
 * matrix into a fresh Matrix.
 */
package com.velnetia.cat.adapter

import android.graphics.Matrix
import android.graphics.RectF
import com.lxj.xpopup.photoview.OnMatrixChangedListener
import com.lxj.xpopup.photoview.PhotoView

internal class SuppMatrixListener(private val photoView: PhotoView) : OnMatrixChangedListener {


    override fun onMatrixChanged(rect: RectF?) {
        val currentMatrix = Matrix()
        photoView.getSuppMatrix(currentMatrix)
    }
}
