// Stand-in for XPopup's image viewer (com.lxj.xpopup.core.ImageViewerPopupView): the XPopup library is
// not served by any registry reachable here. A full-screen pager of zoomable images loaded by the
// XPopupImageLoader, with a "n/total" indicator and a save button (each if asked), under the
// subclass's own layout (getImplLayoutId) as an overlay. A tap on an image closes the viewer.
package com.lxj.xpopup.core

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.lxj.xpopup.interfaces.XPopupImageLoader
import com.lxj.xpopup.photoview.PhotoView
import com.lxj.xpopup.widget.HackyViewPager

open class ImageViewerPopupView(context: Context) : BasePopupView(context) {
    private var urls: List<Any> = emptyList()
    private var startPosition = 0
    private var loader: XPopupImageLoader? = null
    private var showIndicator = true
    private var showSave = true
    private var infinite = false
    private lateinit var frame: FrameLayout
    private lateinit var pager: HackyViewPager
    private lateinit var indicator: TextView

    /** The viewer's background colour. */
    protected var bgColor: Int = Color.BLACK
        set(value) {
            field = value
            if (::frame.isInitialized) frame.setBackgroundColor(value)
        }

    /**
     * This stub ignores srcView and keeps only position, so the viewer simply appears and
     * disappears. The real XPopup uses srcView to animate the image out of that view on opening
     * and back into it on closing.
     */
    fun setSrcView(srcView: ImageView?, position: Int) = apply { startPosition = position }
    fun setImageUrls(urls: List<Any>) = apply { this.urls = urls }
    fun setXPopupImageLoader(loader: XPopupImageLoader?) = apply { this.loader = loader }
    fun isShowIndicator(show: Boolean) = apply { showIndicator = show }
    fun isShowSaveButton(show: Boolean) = apply { showSave = show }
    fun isInfinite(infinite: Boolean) = apply { this.infinite = infinite }

    override val shadowColor = Color.TRANSPARENT

    override fun placeContent(lp: LayoutParams) {
        lp.width = LayoutParams.MATCH_PARENT
        lp.height = LayoutParams.MATCH_PARENT
    }

    override fun createContent(): View {
        val dp = resources.displayMetrics.density
        frame = FrameLayout(context).apply { setBackgroundColor(bgColor) }
        pager = HackyViewPager(context)
        frame.addView(pager, FrameLayout.LayoutParams(MATCH, MATCH))
        indicator = TextView(context).apply { setTextColor(Color.WHITE); textSize = 16f }
        frame.addView(indicator, FrameLayout.LayoutParams(WRAP, WRAP, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL).apply { bottomMargin = (30 * dp).toInt() })
        if (showSave) frame.addView(TextView(context).apply {
            text = "保存"
            setTextColor(Color.WHITE)
            textSize = 16f
            setOnClickListener { save() }
        }, FrameLayout.LayoutParams(WRAP, WRAP, Gravity.BOTTOM or Gravity.END).apply { setMargins(0, 0, (20 * dp).toInt(), (30 * dp).toInt()) })
        if (getImplLayoutId() != 0) LayoutInflater.from(context).inflate(getImplLayoutId(), frame, true)
        return frame
    }

    override fun onCreate() {
        super.onCreate()
        val size = urls.size
        indicator.visibility = if (showIndicator && size > 1) View.VISIBLE else View.GONE
        pager.adapter = object : PagerAdapter() {
            override fun getCount() = if (infinite && size > 1) Int.MAX_VALUE / 2 else size
            override fun isViewFromObject(view: View, obj: Any) = view === obj
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val photo = PhotoView(context)
                loader?.loadImage(position % size, urls[position % size], photo)
                photo.setOnClickListener { dismiss() }
                container.addView(photo, MATCH, MATCH)
                return photo
            }
            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) = container.removeView(obj as View)
        }
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                indicator.text = "${position % size + 1}/$size"
            }
        })
        val middle = if (infinite && size > 1) Int.MAX_VALUE / 4 / size * size else 0
        pager.currentItem = middle + startPosition
        indicator.text = "${startPosition + 1}/$size"
    }

    /** Fetches the current image through the loader and adds it to the phone's pictures. */
    protected fun save() {
        val size = urls.size
        val loader = loader ?: return
        if (size == 0) return
        val url = urls[pager.currentItem % size]
        val app = context.applicationContext
        Thread {
            val saved = try {
                loader.getImageFile(app, url)?.let {
                    MediaStore.Images.Media.insertImage(app.contentResolver, it.absolutePath, it.name, null)
                } != null
            } catch (e: Exception) {
                false
            }
            Handler(Looper.getMainLooper()).post {
                Toast.makeText(app, if (saved) "已保存到相册" else "保存失败", Toast.LENGTH_SHORT).show()
            }
        }.start()
    }

    private companion object {
        const val MATCH = ViewGroup.LayoutParams.MATCH_PARENT
        const val WRAP = ViewGroup.LayoutParams.WRAP_CONTENT
    }
}
