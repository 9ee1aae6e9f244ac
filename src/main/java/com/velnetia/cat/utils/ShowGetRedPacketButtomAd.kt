/*
 * Requests banner express ads from the TTAdNative SDK, keeps the first ad returned, wires its
 * interaction, dislike and, for download-type ads, download listeners, then renders it. Rendering
 * is asynchronous: only the onRenderSuccess callback puts the rendered view into bannerContainer,
 * while a load error empties the container. onDestroyMTTAd releases whatever ad mTTAd holds at
 * that moment.
 */
package com.velnetia.cat.utils

import android.app.Activity
import android.util.Log
import android.view.View
import android.widget.FrameLayout

import com.blankj.utilcode.util.LogUtils
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.FilterWord
import com.bytedance.sdk.openadsdk.PersonalizationPrompt
import com.bytedance.sdk.openadsdk.TTAdConstant
import com.bytedance.sdk.openadsdk.TTAdDislike
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAppDownloadListener
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.velnetia.cat.config.TTAdManagerHolder
import com.velnetia.cat.view.DislikeDialog

/**
 * Loads a banner express ad and puts it in bannerContainer once it has rendered.
 */
class ShowGetRedPacketButtomAd(
    var activity: Activity,
    var bannerContainer: FrameLayout
) {
    /**
     * Set just before render(); onRenderFail logs the milliseconds elapsed since this value.
     */
    var startTime: Long = 0
    /**
     * Makes the downloading log print once per instance however often onDownloadActive fires;
     * nothing here resets it.
     */
    private var mHasShowDownloadActive = false
    /**
     * Created on first use, from TTAdManagerHolder with this activity.
     */
    val mTTAdNative: TTAdNative by lazy {
        TTAdManagerHolder.get().createAdNative(activity)
    }
    /**
     * Latest ad kept from a load; replaced on each non-empty load result.
     */
    var mTTAd: TTNativeExpressAd? = null


    /**
     * Sizes are in dp as passed to setExpressViewAcceptedSize; for example 350 and 50 ask for a
     * 350x50 dp template.
     */
    fun loadExpressAd(codeId: String, expressViewWidth: Int, expressViewHeight: Int) {
        //创建广告请求参数AdSlot,具体参数含义参考文档
        val adSlot = AdSlot.Builder()
            .setCodeId(codeId)
            .setSupportDeepLink(true)
            .setAdCount(3) //请求3条广告
            .setExpressViewAcceptedSize(expressViewWidth.toFloat(), expressViewHeight.toFloat()) //期望模板广告view的size,单位dp
            .build()

        mTTAdNative.loadBannerExpressAd(
            adSlot,
            object : TTAdNative.NativeExpressAdListener {
                override fun onError(code: Int, message: String) {
                    LogUtils.e("load error : $code, $message")
                    // On failure the container is emptied so no stale banner remains.
                    bannerContainer.removeAllViews()
                }

                override fun onNativeExpressAdLoad(ads: List<TTNativeExpressAd>) {
                    // An empty result leaves both the container and mTTAd as they were.
                    if (ads.isEmpty()) {
                        return
                    }
                    // Although three ads are requested, only the first one is used.
                    mTTAd = ads[0]
                    // 10 * 1000 gives 10000 as the carousel slide interval.
                    mTTAd!!.setSlideIntervalTime(10 * 1000)
                    // Listeners are bound before render() so its render callbacks reach them.
                    bindAdListener(mTTAd!!)
                    startTime = System.currentTimeMillis()

                    mTTAd!!.render()
                }
            })
    }

    private fun bindAdListener(ad: TTNativeExpressAd) {
        ad.setExpressInteractionListener(object : TTNativeExpressAd.ExpressAdInteractionListener {
            override fun onAdClicked(view: View, type: Int) {
                LogUtils.e("广告被点击")
            }

            override fun onAdShow(view: View, type: Int) {
                LogUtils.e("广告展示")
            }

            override fun onRenderFail(view: View, msg: String, code: Int) {
                // Elapsed is current time minus startTime, e.g. 1500 when the failure arrives 1.5
                // s after render() was called.
                Log.e("ExpressView", "render fail:" + (System.currentTimeMillis() - startTime))
                LogUtils.e("$msg code:$code")
            }

            override fun onRenderSuccess(view: View, width: Float, height: Float) {
                // Removing old children first keeps exactly one banner in the container.
                bannerContainer.removeAllViews()
                bannerContainer.addView(view)
            }
        })
        //dislike设置
        bindDislike(ad, false)
        // 仅下载类广告需要监听下载状态
        if (ad.interactionType != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            // Ads that are not download-type get no download listener.
            return
        }
        ad.setDownloadListener(object : TTAppDownloadListener {
            override fun onIdle() {
                LogUtils.e("点击开始下载")
            }

            override fun onDownloadActive(totalBytes: Long, currBytes: Long, fileName: String?, appName: String?) {
                if (!mHasShowDownloadActive) {
                    mHasShowDownloadActive = true
                    LogUtils.e("下载中，点击暂停")
                }
            }

            override fun onDownloadPaused(totalBytes: Long, currBytes: Long, fileName: String?, appName: String?) {
                LogUtils.e("下载暂停，点击继续")
            }

            override fun onDownloadFailed(totalBytes: Long, currBytes: Long, fileName: String?, appName: String?) {
                LogUtils.e("下载失败，点击重新下载")
            }

            override fun onInstalled(fileName: String?, appName: String?) {
                LogUtils.e("安装完成，点击图片打开")
            }

            override fun onDownloadFinished(totalBytes: Long, fileName: String?, appName: String?) {
                LogUtils.e("点击安装")
            }
        })
    }


    /**
     * bindAdListener passes false, so the default dislike callback is used; the custom branch sets
     * a dialog only when filter words are present and non-empty.
     */
    private fun bindDislike(ad: TTNativeExpressAd, customStyle: Boolean) {
        if (customStyle) {
            //使用自定义样式
            val words = ad.dislikeInfo
            if (words != null && words.filterWords != null && !words.filterWords.isEmpty()) {
                val dislikeDialog = DislikeDialog(activity, words)
                dislikeDialog.setOnDislikeItemClick(object :
                    DislikeDialog.OnDislikeItemClick {
                    override fun onItemClick(
                        filterWord: FilterWord
                    ) {
                    }
                })
                dislikeDialog.setOnPersonalizationPromptClick(object :
                    DislikeDialog.OnPersonalizationPromptClick {
                    override fun onClick(persionalizationPrompt: PersonalizationPrompt) {
                    }
                })
                ad.setDislikeDialog(dislikeDialog)
            }
            // Returning here keeps the custom dialog and the default callback mutually exclusive.
            return
        }
        //使用默认个性化模板中默认dislike弹出样式
        ad.setDislikeCallback(activity, object : TTAdDislike.DislikeInteractionCallback {
            override fun onShow() {}
            override fun onSelected(position: Int, value: String?, enforce: Boolean) {

            }

            override fun onCancel() {
                LogUtils.e("点击取消 ")

            }
        })

    }

    fun onDestroyMTTAd() {
        // Null-checked so calling before any successful load does nothing.
        if (mTTAd != null) {
            mTTAd!!.destroy()
        }
    }

}
