// Stand-in for RollingTextView (com.yy.mobile.rollingtextview): the library is not served by any
// registry reachable here. A TextView whose new text rolls into place, inside its own bounds, over
// the animation duration with the given interpolator. getText() is always the new text. The char
// strategy, from the added char orders, tells which way it rolls: up when the text goes up the
// order (a bigger number), down when it goes down.
package com.yy.mobile.rollingtextview

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.animation.Interpolator
import androidx.appcompat.widget.AppCompatTextView
import com.yy.mobile.rollingtextview.strategy.CharOrderStrategy
import com.yy.mobile.rollingtextview.strategy.Strategy

/** Orders of characters to roll through. */
object CharOrder {
    const val Number = "0123456789"
}

open class RollingTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    private var rollDuration = 750L
    private var rollInterpolator: Interpolator? = null
    private var strategy: CharOrderStrategy = Strategy.NormalAnimation()
    private val charOrders = mutableListOf<CharSequence>()
    private var animator: ValueAnimator? = null
    private var offset = 0f

    fun setAnimationDuration(duration: Long) {
        rollDuration = duration
    }

    fun setAnimationInterpolator(interpolator: Interpolator?) {
        rollInterpolator = interpolator
    }

    fun setCharStrategy(strategy: CharOrderStrategy) {
        this.strategy = strategy
    }

    fun addCharOrder(orderList: CharSequence) {
        charOrders.add(orderList)
    }

    override fun setText(text: CharSequence?, type: BufferType?) {
        val old = getText()?.toString().orEmpty()
        super.setText(text, type)
        // TextView sets its first text from its own constructor, before this class is set up.
        if (!isLaidOut) return
        val direction = strategy.direction(old, text?.toString().orEmpty(), charOrders)
        if (direction == 0 || rollDuration <= 0) return
        animator?.cancel()
        animator = ValueAnimator.ofFloat(direction * height.toFloat(), 0f).apply {
            duration = rollDuration
            rollInterpolator?.let { interpolator = it }
            addUpdateListener {
                offset = it.animatedValue as Float
                invalidate()
            }
            start()
        }
    }

    override fun onDraw(canvas: Canvas) {
        if (offset == 0f) return super.onDraw(canvas)
        canvas.save()
        canvas.clipRect(scrollX, scrollY, scrollX + width, scrollY + height)
        canvas.translate(0f, offset)
        super.onDraw(canvas)
        canvas.restore()
    }
}
