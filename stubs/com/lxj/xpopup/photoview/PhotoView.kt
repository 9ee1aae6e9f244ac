// Stand-in for XPopup's PhotoView (com.lxj.xpopup.photoview): the XPopup library is not served by any
// registry reachable here. An ImageView that shows its image fitted to the view and lets the user
// zoom it (pinch, or double tap) and pan it when zoomed; the zoom and pan form the supplementary
// matrix, and each change of it is reported to the OnMatrixChangedListener.
package com.lxj.xpopup.photoview

import android.content.Context
import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView

fun interface OnMatrixChangedListener {
    fun onMatrixChanged(rect: RectF?)
}

open class PhotoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {
    private val supp = Matrix()
    private var listener: OnMatrixChangedListener? = null
    private val scaler = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(d: ScaleGestureDetector): Boolean {
            val s = (scale() * d.scaleFactor).coerceIn(1f, 4f) / scale()
            supp.postScale(s, s, d.focusX, d.focusY)
            update()
            return true
        }
    })
    private val gestures = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapConfirmed(e: MotionEvent) = performClick()
        override fun onDoubleTap(e: MotionEvent): Boolean {
            val s = if (scale() > 1f) 1f / scale() else 2f
            supp.postScale(s, s, e.x, e.y)
            update()
            return true
        }
        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, dx: Float, dy: Float): Boolean {
            if (scale() <= 1f) return false
            supp.postTranslate(-dx, -dy)
            update()
            return true
        }
    })

    init {
        scaleType = ScaleType.MATRIX
    }

    fun setOnMatrixChangeListener(listener: OnMatrixChangedListener?) {
        this.listener = listener
    }

    /** Copies the user's zoom and pan into [matrix]. */
    fun getSuppMatrix(matrix: Matrix) {
        matrix.set(supp)
    }

    private fun scale(): Float = FloatArray(9).also { supp.getValues(it) }[Matrix.MSCALE_X]

    /** The image fitted to the view, then the supplementary matrix on top. */
    private fun update() {
        val d = drawable ?: return
        if (width == 0 || height == 0) return
        if (scale() <= 1f) supp.reset()
        val w = if (d.intrinsicWidth > 0) d.intrinsicWidth.toFloat() else width.toFloat()
        val h = if (d.intrinsicHeight > 0) d.intrinsicHeight.toFloat() else height.toFloat()
        val m = Matrix()
        m.setRectToRect(RectF(0f, 0f, w, h), RectF(0f, 0f, width.toFloat(), height.toFloat()), Matrix.ScaleToFit.CENTER)
        m.postConcat(supp)
        imageMatrix = m
        listener?.onMatrixChanged(RectF(0f, 0f, w, h).also { m.mapRect(it) })
    }

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        @Suppress("SENSELESS_COMPARISON")
        if (supp != null) update()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        update()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaler.onTouchEvent(event)
        gestures.onTouchEvent(event)
        parent?.requestDisallowInterceptTouchEvent(scale() > 1f || event.pointerCount > 1)
        return true
    }
}
