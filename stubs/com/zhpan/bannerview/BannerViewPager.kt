// Stand-in for BannerViewPager (com.zhpan.bannerview): the library is not served by any registry
// reachable here. A ViewPager2 showing the adapter's pages, optionally endless and auto-playing
// (paused while its lifecycle is not resumed), with margin / reveal / scaled side pages and a row of
// indicator dots. Page callbacks and clicks get the data position.
package com.zhpan.bannerview

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.CompositePageTransformer
import androidx.viewpager2.widget.MarginPageTransformer
import androidx.viewpager2.widget.ViewPager2

class BannerViewPager<T, VH : BaseViewHolder<T>> @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    fun interface OnPageClickListener {
        fun onPageClick(position: Int)
    }

    private val pager = ViewPager2(context)
    private val handler = Handler(Looper.getMainLooper())
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var adapter: BaseBannerAdapter<T, VH>? = null
    private var callback: ViewPager2.OnPageChangeCallback? = null
    private var clickListener: OnPageClickListener? = null
    private var autoPlay = false
    private var canLoop = false
    private var interval = 3000L
    private var scrollDuration = 500L
    private var slideMode = 0
    private var normalColor = 0x88FFFFFF.toInt()
    private var checkedColor = 0xFFFFFFFF.toInt()
    private var pageMargin = 0
    private var revealWidth = 0
    private var pageStyle = 0
    private var resumed = true
    private val next = Runnable { turnPage() }

    init {
        addView(pager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        setWillNotDraw(false)
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                adapter?.let { callback?.onPageSelected(it.realPosition(position)) }
                invalidate()
            }
            override fun onPageScrollStateChanged(state: Int) {
                callback?.onPageScrollStateChanged(state)
            }
        })
    }

    fun setAutoPlay(autoPlay: Boolean) = apply { this.autoPlay = autoPlay }
    fun setCanLoop(canLoop: Boolean) = apply { this.canLoop = canLoop }
    fun setInterval(interval: Int) = apply { this.interval = interval.toLong() }
    fun setScrollDuration(duration: Int) = apply { scrollDuration = duration.toLong() }
    /** 4 (scale): the current dot is drawn larger. */
    fun setIndicatorSlideMode(mode: Int) = apply { slideMode = mode }
    fun setIndicatorSliderColor(normalColor: Int, checkedColor: Int) = apply { this.normalColor = normalColor; this.checkedColor = checkedColor }
    fun setPageMargin(margin: Int) = apply { pageMargin = margin }
    /** How much of the side pages shows. */
    fun setRevealWidth(width: Int) = apply { revealWidth = width }
    /** 8 (multi-page scale): side pages are drawn smaller. */
    fun setPageStyle(style: Int) = apply { pageStyle = style }
    fun setOffScreenPageLimit(limit: Int) = apply { pager.offscreenPageLimit = limit }
    fun setAdapter(adapter: BaseBannerAdapter<T, VH>) = apply { this.adapter = adapter }
    fun registerOnPageChangeCallback(callback: ViewPager2.OnPageChangeCallback) = apply { this.callback = callback }
    fun setOnPageClickListener(listener: OnPageClickListener?) = apply { clickListener = listener }

    /** Auto-play runs only while [lifecycle] is resumed, and stops for good when it is destroyed. */
    fun setLifecycleRegistry(lifecycle: Lifecycle) = apply {
        lifecycle.addObserver(LifecycleEventObserver { source, _ ->
            resumed = source.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
            schedule()
        })
    }

    /** Shows [data] as the banner's pages. */
    fun create(data: List<T>) {
        val adapter = adapter ?: throw IllegalStateException("setAdapter first")
        adapter.data = data
        adapter.canLoop = canLoop
        adapter.onPageClick = { clickListener?.onPageClick(it) }
        val transformer = CompositePageTransformer()
        transformer.addTransformer(MarginPageTransformer(pageMargin))
        if (pageStyle == 8) transformer.addTransformer { page, position ->
            val scale = 1f - 0.15f * minOf(1f, Math.abs(position))
            page.scaleX = scale
            page.scaleY = scale
        }
        pager.setPageTransformer(transformer)
        (pager.getChildAt(0) as RecyclerView).apply {
            setPadding(revealWidth + pageMargin, 0, revealWidth + pageMargin, 0)
            clipToPadding = false
        }
        pager.adapter = adapter
        val start = if (adapter.itemCount > data.size) Int.MAX_VALUE / 4 / data.size * data.size else 0
        pager.setCurrentItem(start, false)
        schedule()
    }

    private fun schedule() {
        handler.removeCallbacks(next)
        if (autoPlay && resumed && (adapter?.data?.size ?: 0) > 1) handler.postDelayed(next, interval)
    }

    /** Drags the pager one page on over the scroll duration. */
    private fun turnPage() {
        val width = pager.width
        val last = adapter?.itemCount?.minus(1) ?: 0
        if (width == 0 || pager.isFakeDragging || !pager.beginFakeDrag()) return schedule()
        if (pager.currentItem >= last) {
            pager.endFakeDrag()
            pager.setCurrentItem(0, false)
            return schedule()
        }
        var dragged = 0f
        ValueAnimator.ofFloat(0f, width.toFloat()).apply {
            duration = scrollDuration
            addUpdateListener {
                val to = it.animatedValue as Float
                if (pager.isFakeDragging) pager.fakeDragBy(dragged - to)
                dragged = to
            }
            doOnEnd { if (pager.isFakeDragging) pager.endFakeDrag(); schedule() }
            start()
        }
    }

    private fun ValueAnimator.doOnEnd(action: () -> Unit) = addListener(object : android.animation.AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: android.animation.Animator) = action()
    })

    /**
     * In the library the dots come from its own indicator view, with radius, gap and gravity set
     * through setters; here they are fixed: 3 dp dots, or 4 dp for the current one in slide mode
     * 4, 12 dp apart, centred across and 12 dp above the bottom.
     */
    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        val adapter = adapter ?: return
        val count = adapter.data.size
        if (count < 2) return
        val dp = resources.displayMetrics.density
        val current = adapter.realPosition(pager.currentItem)
        val gap = 12 * dp
        val x0 = width / 2f - gap * (count - 1) / 2f
        for (i in 0 until count) {
            paint.color = if (i == current) checkedColor else normalColor
            val r = if (i == current && slideMode == 4) 4 * dp else 3 * dp
            canvas.drawCircle(x0 + i * gap, height - 12 * dp, r, paint)
        }
    }

    override fun onDetachedFromWindow() {
        handler.removeCallbacks(next)
        super.onDetachedFromWindow()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        schedule()
    }
}
