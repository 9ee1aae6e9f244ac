// Stand-in for the ad SDK's ads (com.bytedance.sdk.openadsdk): the ad service can't be had here.
// Every request loads at once (posted on the main looper) as a plain placeholder, an orange box
// with the word "AD":
// - a splash ad shows for SPLASH_MILLIS (3 s) from when its view is attached, then reports
//   onAdTimeOver; its "跳过" (skip) label reports onAdSkip;
// - a banner express ad renders as a box of the accepted size and reports onRenderSuccess with
//   that size in dp, onAdShow once attached and onAdClicked on a tap;
// - a reward video, on showRewardVideoAd, covers the activity with a plain full-screen dialog and,
//   after PLAY_MILLIS (5 s), reports onVideoComplete and onRewardVerify(true, ...), closes and
//   reports onAdClose.
package com.bytedance.sdk.openadsdk

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

private fun placeholder(context: Context) = TextView(context).apply {
    text = "AD"
    textSize = 24f
    gravity = Gravity.CENTER
    setTextColor(Color.WHITE)
    setBackgroundColor(Color.rgb(230, 126, 34))
}

private fun View.onAttached(action: () -> Unit) = addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
    override fun onViewAttachedToWindow(v: View) = action()
    override fun onViewDetachedFromWindow(v: View) {}
})

class TTAdNative internal constructor(private val context: Context) {
    interface SplashAdListener {
        fun onError(code: Int, message: String?)
        fun onTimeout()
        fun onSplashAdLoad(ad: TTSplashAd?)
    }

    interface NativeExpressAdListener {
        fun onError(code: Int, message: String)
        fun onNativeExpressAdLoad(ads: List<TTNativeExpressAd>)
    }

    interface RewardVideoAdListener {
        fun onError(code: Int, message: String)
        fun onRewardVideoAdLoad(ad: TTRewardVideoAd)
        fun onRewardVideoCached()
    }

    private val handler = Handler(Looper.getMainLooper())

    /** Loads at once, well within [timeoutMillis]. */
    fun loadSplashAd(slot: AdSlot, listener: SplashAdListener, timeoutMillis: Int) {
        handler.post { listener.onSplashAdLoad(TTSplashAd(context)) }
    }

    fun loadBannerExpressAd(slot: AdSlot, listener: NativeExpressAdListener) {
        handler.post { listener.onNativeExpressAdLoad(List(slot.adCount.coerceIn(1, 3)) { TTNativeExpressAd(context, slot) }) }
    }

    fun loadRewardVideoAd(slot: AdSlot, listener: RewardVideoAdListener) {
        handler.post {
            listener.onRewardVideoAdLoad(TTRewardVideoAd(slot))
            listener.onRewardVideoCached()
        }
    }
}

class TTSplashAd internal constructor(context: Context) {
    interface AdInteractionListener {
        fun onAdClicked(view: View?, type: Int)
        fun onAdShow(view: View?, type: Int)
        fun onAdSkip()
        fun onAdTimeOver()
    }

    private val handler = Handler(Looper.getMainLooper())
    private var listener: AdInteractionListener? = null
    private var ended = false

    val splashView: View = FrameLayout(context).apply {
        addView(placeholder(context).apply {
            setOnClickListener { listener?.onAdClicked(it, TTAdConstant.INTERACTION_TYPE_LANDING_PAGE) }
        })
        val skip = TextView(context).apply {
            text = "跳过"
            setPadding(32, 16, 32, 16)
            setTextColor(Color.WHITE)
            setOnClickListener { end { it.onAdSkip() } }
        }
        addView(skip, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
        onAttached {
            handler.post { listener?.onAdShow(this, TTAdConstant.INTERACTION_TYPE_LANDING_PAGE) }
            handler.postDelayed({ end { it.onAdTimeOver() } }, SPLASH_MILLIS)
        }
    }

    fun setSplashInteractionListener(listener: AdInteractionListener) {
        this.listener = listener
    }

    private fun end(report: (AdInteractionListener) -> Unit) {
        if (ended) return
        ended = true
        handler.removeCallbacksAndMessages(null)
        listener?.let(report)
    }

    companion object {
        const val SPLASH_MILLIS = 3000L
    }
}

class TTNativeExpressAd internal constructor(context: Context, slot: AdSlot) {
    interface ExpressAdInteractionListener {
        fun onAdClicked(view: View, type: Int)
        fun onAdShow(view: View, type: Int)
        fun onRenderFail(view: View, msg: String, code: Int)
        fun onRenderSuccess(view: View, width: Float, height: Float)
    }

    private val handler = Handler(Looper.getMainLooper())
    private val widthDp = slot.expressWidthDp
    private val heightDp = slot.expressHeightDp
    private var listener: ExpressAdInteractionListener? = null
    private var shown = false

    val interactionType = TTAdConstant.INTERACTION_TYPE_LANDING_PAGE
    val dislikeInfo = DislikeInfo(listOf(FilterWord("1", "不感兴趣")))

    /** Kept, though with one placeholder per ad there is nothing to slide to. */
    var slideIntervalTime = 0
        @JvmName("changeSlideIntervalTime") set

    private val view: View = placeholder(context).apply {
        val density = resources.displayMetrics.density
        layoutParams = FrameLayout.LayoutParams((widthDp * density).toInt(), (heightDp * density).toInt())
        setOnClickListener { listener?.onAdClicked(it, interactionType) }
        onAttached {
            if (!shown) {
                shown = true
                listener?.onAdShow(this, interactionType)
            }
        }
    }

    fun setSlideIntervalTime(millis: Int) {
        slideIntervalTime = millis
    }

    fun setExpressInteractionListener(listener: ExpressAdInteractionListener) {
        this.listener = listener
    }

    fun render() {
        handler.post { listener?.onRenderSuccess(view, widthDp, heightDp) }
    }

    // The placeholder offers no dislike choice and downloads nothing.
    fun setDislikeCallback(activity: Activity, callback: TTAdDislike.DislikeInteractionCallback) {}
    fun setDislikeDialog(dialog: TTDislikeDialogAbstract) {}
    fun setDownloadListener(listener: TTAppDownloadListener) {}

    fun destroy() {
        listener = null
        handler.removeCallbacksAndMessages(null)
    }
}

class TTRewardVideoAd internal constructor(private val slot: AdSlot) {
    interface RewardAdInteractionListener {
        fun onAdShow()
        fun onAdVideoBarClick()
        fun onAdClose()
        fun onVideoComplete()
        fun onVideoError()
        fun onRewardVerify(rewardVerify: Boolean, rewardType: Int, extraInfo: String?, rewardAmount: Int, rewardName: String?)
        fun onSkippedVideo()
    }

    private val handler = Handler(Looper.getMainLooper())
    private var listener: RewardAdInteractionListener? = null

    fun setRewardAdInteractionListener(listener: RewardAdInteractionListener) {
        this.listener = listener
    }

    /** Downloads nothing. */
    fun setDownloadListener(listener: TTAppDownloadListener) {}

    fun showRewardVideoAd(activity: Activity, scene: TTAdConstant.RitScenes, sceneName: String) {
        val screen = Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        screen.setContentView(placeholder(activity))
        screen.setCancelable(false)
        screen.show()
        handler.post { listener?.onAdShow() }
        handler.postDelayed({
            listener?.onVideoComplete()
            listener?.onRewardVerify(true, 0, null, slot.rewardAmount, slot.rewardName)
            screen.dismiss()
            listener?.onAdClose()
        }, PLAY_MILLIS)
    }

    companion object {
        const val PLAY_MILLIS = 5000L
    }
}

class FilterWord(val id: String, val name: String)

class PersonalizationPrompt(val name: String)

class DislikeInfo(val filterWords: List<FilterWord>)

/** The base of an app's own dislike dialog. */
abstract class TTDislikeDialogAbstract(context: Context) : Dialog(context)
