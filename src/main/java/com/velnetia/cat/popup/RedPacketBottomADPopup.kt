/*
 * Loads a banner express ad through the bytedance open ad SDK and shows it inside a bottom popup.
 * onCreate creates the TTAdNative object and calls loadExpressAd, which requests the banner. The
 * load callback keeps the first ad, attaches interaction, dislike and, for download ads, download
 * listeners, then renders it. The rendered view reaches the screen only through onRenderSuccess,
 * which replaces whatever is in bannerContainer. A load error empties that container, and
 * startTime marks the render call so a render failure can log the elapsed time.
 */
package com.velnetia.cat.popup

import android.app.Activity
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdConstant
import com.bytedance.sdk.openadsdk.TTAdDislike
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAppDownloadListener
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.lxj.xpopup.core.BottomPopupView
import com.velnetia.cat.R
import com.velnetia.cat.config.TTAdManagerHolder
import com.velnetia.cat.config.TouTiaoADConfig
import com.velnetia.cat.view.DislikeDialog

class RedPacketBottomADPopup(
    var activity: Activity
) : BottomPopupView(activity) {
    /**
     * Set on the first onDownloadActive callback, so the in-progress message is logged once per
     * popup instead of on every progress update.
     */
    private var mHasShowDownloadActive = false
    lateinit var mTTAdNative: TTAdNative
    lateinit var mTTAd: TTNativeExpressAd
    var startTime: Long = 0 //开始渲染时间
    lateinit var bannerContainer: FrameLayout

    override fun getImplLayoutId(): Int {
        return R.layout.popup_redpacket_bottom_ad
    }

    /**
     * Width example: a 1080 px screen at density 3 converts to 360 dp, so the slot asks for a 360
     * by 90 dp banner.
     */
    override fun onCreate() {
        super.onCreate()
        val ttAdManager = TTAdManagerHolder.get()
        //创建TTAdNative对象,用于调用广告请求接口
        mTTAdNative = ttAdManager.createAdNative(activity)
        // Width is the full ScreenUtils screen width in dp and height is fixed at 90. Both go to
        // setExpressViewAcceptedSize.
        loadExpressAd(
            TouTiaoADConfig.mTouTiaoBannerAdCodeId2,
            SizeUtils.px2dp(ScreenUtils.getScreenWidth().toFloat()),
            90,
            findViewById<FrameLayout>(R.id.banner_container_bottom)
        )
    }

    private fun loadExpressAd(
        codeId: String,
        expressViewWidth: Int,
        expressViewHeight: Int,
        adContainer: FrameLayout
    ) {
        // Stored before the request so that onRenderSuccess, which runs later in another listener,
        // can reach the container. The lateinit field is unset until this point.
        bannerContainer = adContainer
        val adSlot = AdSlot.Builder()
            .setCodeId(codeId) //广告位id
            .setSupportDeepLink(true)
            .setAdCount(3) //请求广告数量为1到3条
            .setExpressViewAcceptedSize(
                expressViewWidth.toFloat(),
                expressViewHeight.toFloat()
            ) //期望模板广告view的size,单位dp
            .build()
        //请求Banner模板广告
        mTTAdNative.loadBannerExpressAd(adSlot,
            object : TTAdNative.NativeExpressAdListener {
                // On failure the container is emptied, so it holds no leftover views.
                override fun onError(code: Int, message: String) {
                    LogUtils.e("load error : $code, $message")
                    adContainer.removeAllViews()
                }

                override fun onNativeExpressAdLoad(ads: List<TTNativeExpressAd>) {
                    // An empty result leaves mTTAd uninitialized, and no listener or render call
                    // follows.
                    if (ads.isEmpty()) {
                        return
                    }
                    //获取广告数组中的一个
                    mTTAd = ads[0]

                    //设置适当的轮播时间,例如10000毫秒,设置后，广告会在指定的时间后自动轮播
                    mTTAd.setSlideIntervalTime(10000) //10000毫秒 10s
                    // Listeners are attached before render so the render success or failure
                    // callback has a receiver.
                    bindAdListener(mTTAd)
                    startTime = System.currentTimeMillis()
                    mTTAd.render() //SDK将在render成功后，在回调方法onRenderSuccess(android.view.View, float, float)中返回Banner的大小
                }
            }
        )
    }

    private fun bindAdListener(ad: TTNativeExpressAd) {
        ad.setExpressInteractionListener(object :
            TTNativeExpressAd.ExpressAdInteractionListener {
            override fun onAdClicked(view: View, type: Int) {
                LogUtils.e("广告被点击")
            }

            override fun onAdShow(view: View, type: Int) {
                LogUtils.e("广告展示")
            }

            // The logged duration is milliseconds since render was started in
            // onNativeExpressAdLoad.
            override fun onRenderFail(view: View, msg: String, code: Int) {
                Log.e(
                    "ExpressView",
                    "render fail:" + (System.currentTimeMillis() - startTime)
                )
                LogUtils.e("$msg code:$code")
            }

            // Clearing first keeps at most one rendered banner in the container if this callback
            // fires again.
            override fun onRenderSuccess(view: View, width: Float, height: Float) {
                //返回view的宽高 单位 dp
                bannerContainer.removeAllViews()
                bannerContainer.addView(view)
            }
        })
        //dislike设置
        bindDislike(ad, false)
        //只有下载类广告(交互类型4)才设置下载监听
        if (ad.interactionType != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return
        }
        // The download callbacks only log messages; the byte counts and names they receive are not
        // used.
        ad.setDownloadListener(object : TTAppDownloadListener {
            override fun onIdle() {
                LogUtils.e("点击开始下载")
            }

            override fun onDownloadActive(
                totalBytes: Long,
                currBytes: Long,
                fileName: String,
                appName: String
            ) {
                if (!mHasShowDownloadActive) {
                    mHasShowDownloadActive = true
                    LogUtils.e("下载中，点击暂停")
                }
            }

            override fun onDownloadPaused(
                totalBytes: Long,
                currBytes: Long,
                fileName: String,
                appName: String
            ) {
                LogUtils.e("下载暂停，点击继续")
            }

            override fun onDownloadFailed(
                totalBytes: Long,
                currBytes: Long,
                fileName: String,
                appName: String
            ) {
                LogUtils.e("下载失败，点击重新下载")
            }

            override fun onInstalled(fileName: String?, appName: String?) {
                LogUtils.e("安装完成，点击图片打开")
            }

            override fun onDownloadFinished(
                totalBytes: Long,
                fileName: String,
                appName: String
            ) {
                LogUtils.e("点击安装")
            }
        })
    }

    /**
     * 设置dislike弹窗
     */
    private fun bindDislike(ad: TTNativeExpressAd, customStyle: Boolean) {
        // The custom branch returns early when the ad supplies no dislike info or an empty
        // filter-word list, leaving no dislike handling attached.
        if (customStyle) {
            //使用自定义样式
            val filterWords = ad.dislikeInfo
            if (filterWords == null || filterWords.filterWords == null || filterWords.filterWords.isEmpty()) {
                return
            }
            // Item clicks and personalization clicks get empty handlers, so choosing an option
            // changes nothing in this popup.
            val dislikeDialog: DislikeDialog = DislikeDialog(context, filterWords)
            dislikeDialog.setOnDislikeItemClick { }
            dislikeDialog.setOnPersonalizationPromptClick { }
            ad.setDislikeDialog(dislikeDialog)
            return
        }
        //使用默认模板中默认dislike弹出样式
        ad.setDislikeCallback(activity, object : TTAdDislike.DislikeInteractionCallback {
            override fun onCancel() {
                LogUtils.e("点击取消 ")
            }

            // Only onCancel logs anything; a selected reason is not acted on by this code.
            override fun onSelected(position: Int, value: String, enforce: Boolean) {
            }

            override fun onShow() {}
        })
    }
}
