/*
 * Shows one rewarded video ad and reports to the launching activity whether the reward was
 * verified. initView locks the screen to portrait and hides the status bar. initData reads lookId,
 * builds the ad client and calls loadAd. On load, the ad is shown at once and gets interaction and
 * download listeners; on error, a toast is shown and the activity finishes. onRewardVerify stores
 * its flag in mVideoComplete, and onAdClose later packs that flag with lookId into the result
 * intent before finishing.
 */
package com.velnetia.cat.activity.main

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdConstant
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAppDownloadListener
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.velnetia.cat.R
import com.velnetia.cat.base.BaseActivity
import com.velnetia.cat.base.NoViewModel
import com.velnetia.cat.config.TTAdManagerHolder
import com.velnetia.cat.config.TouTiaoADConfig
import com.velnetia.cat.utils.ToastUtils

class ADVideoActivity : BaseActivity<NoViewModel>() {
    var lookId = ""
    /**
     * Set by the first onDownloadActive callback and cleared by onIdle, so the active-download log
     * is written once per download run rather than on every progress callback.
     */
    private var mHasShowDownloadActive = false
    /**
     * Stays false unless onRewardVerify reports true, so closing the ad before any verification
     * returns false to the caller.
     */
    var mVideoComplete = false
    /**
     * Assigned only in onRewardVideoAdLoad; reading it before an ad has loaded throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mttRewardVideoAd: TTRewardVideoAd
    /**
     * The load callbacks use this to show the ad and to finish, so initView must have assigned it
     * before any of them runs.
     */
    lateinit var activity:Activity
    lateinit var mTTAdNative: TTAdNative

    override fun layoutId(): Int {
        return R.layout.activity_ad_video
    }

    override fun initView(savedInstanceState: Bundle?) {
        activity = this;
        ScreenUtils.setPortrait(activity)
        BarUtils.setStatusBarVisibility(activity,false)
    }

    override fun initData() {

        val mTTAdManager = TTAdManagerHolder.get()
        TTAdManagerHolder.get().requestPermissionIfNecessary(this)
        mTTAdNative = mTTAdManager.createAdNative(applicationContext)

        // The caller must pass a "lookId" extra, or this throws NullPointerException. The ad slot
        // carries it as the user id, and onAdClose echoes it back in the result.
        lookId = intent.getStringExtra("lookId")!!

        // Always asks for a vertical ad, using the code id held in TouTiaoADConfig.
        loadAd(TouTiaoADConfig.mTouTiaoRewardVideoAdCodeId, TTAdConstant.VERTICAL)
    }



    private fun loadAd(codeId: String, orientation: Int) {

        // Screen size in pixels is converted to whole dp for the express view size; for example,
        // 1080 px wide at density 3.0 gives 360.
        val screenHeight = SizeUtils.px2dp(ScreenUtils.getAppScreenHeight().toFloat());
        val screenWidth = SizeUtils.px2dp(ScreenUtils.getAppScreenWidth().toFloat());

        // The reward name and the amount of 3 are fixed here. The amount only shows up in the
        // onRewardVerify log and never reaches the result intent.
        val adSlot = AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setRewardName("次数")
                .setRewardAmount(3)
                .setUserID(lookId)
                .setExpressViewAcceptedSize(screenWidth.toFloat(), screenHeight.toFloat())
                .setMediaExtra("media_extra")
                .setOrientation(orientation)
                .build()
        // Exactly one of onError or onRewardVideoAdLoad decides what happens next;
        // onRewardVideoCached only logs.
        mTTAdNative.loadRewardVideoAd(adSlot, object : TTAdNative.RewardVideoAdListener {
            override fun onRewardVideoCached() {
                LogUtils.e("视频资源缓存")
            }

            override fun onError(code: Int, message: String) {
                LogUtils.e("Callback --> onError: $code, $message")
                ToastUtils.showShort("广告播放失败")
                // No setResult is called on this path, so the caller gets the default canceled
                // result with no data and no lookId.
                activity.finish()
            }

            override fun onRewardVideoAdLoad(ad: TTRewardVideoAd) {
                mttRewardVideoAd = ad
                mttRewardVideoAd.showRewardVideoAd(activity, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_test")
                mttRewardVideoAd.setRewardAdInteractionListener(object : TTRewardVideoAd.RewardAdInteractionListener {
                    override fun onAdShow() {
                        LogUtils.e("广告的展示回调 每个广告仅回调一次")
                    }

                    override fun onAdVideoBarClick() {
                        LogUtils.e("rewardVideoAd bar click")
                    }

                    // This is the only place a result code is set. mVideoComplete holds the last
                    // value from onRewardVerify, or false if that callback never ran.
                    override fun onAdClose() {
                        LogUtils.e("rewardVideoAd close")
                        val data = Intent()
                        data.putExtra("mVideoComplete",mVideoComplete)
                        data.putExtra("lookId",lookId);
                        setResult(TouTiaoADConfig.mWatchFullVideoResultCode,data)
                        finish()
                    }

                    // Completion alone only logs; it does not set mVideoComplete, which comes from
                    // onRewardVerify.
                    override fun onVideoComplete() {
                        LogUtils.e("rewardVideoAd complete")
                    }

                    override fun onVideoError() {
                        LogUtils.e("rewardVideoAd error")
                    }

                    override fun onRewardVerify(rewardVerify: Boolean, rewardType: Int, extraInfo: String?, rewardAmount: Int, rewardName: String?) {
                        // Assigns rather than combines, so a later false verification replaces an
                        // earlier true one.
                        mVideoComplete = rewardVerify
                        val logString = "verify:" + rewardVerify + " amount:" + rewardAmount +
                                " name:" + rewardName
                        LogUtils.e("Callback --> $logString")

                    }

                    // Skipping only logs; mVideoComplete keeps whatever value it already had.
                    override fun onSkippedVideo() {
                        LogUtils.e("rewardVideoAd has onSkippedVideo")
                    }
                })

                // The download callbacks only log and track mHasShowDownloadActive; none of them
                // changes the result sent back on close.
                ad.setDownloadListener(object : TTAppDownloadListener {
                    override fun onIdle() {
                        mHasShowDownloadActive = false
                    }

                    override fun onDownloadFailed(totalBytes: Long, currBytes: Long, fileName: String,
                                                  appName: String
                    ) {
                        LogUtils.e("下载失败，点击下载区域重新下载",1)
                    }

                    override fun onDownloadPaused(totalBytes: Long, currBytes: Long, fileName: String,
                                                  appName: String
                    ) {
                        LogUtils.e("下载暂停，点击下载区域继续",1)
                    }

                    override fun onDownloadFinished(totalBytes: Long, fileName: String, appName: String) {
                        LogUtils.e("下载完成，点击下载区域重新下载",1)
                    }

                    override fun onInstalled(fileName: String?, appName: String?) {
                        LogUtils.e("安装完成，点击下载区域打开",1)
                    }

                    override fun onDownloadActive(totalBytes: Long, currBytes: Long, fileName: String,
                                                  appName: String
                    ) {
                        // only log the first active-download callback
                        if (!mHasShowDownloadActive) {
                            mHasShowDownloadActive = true
                            LogUtils.e("下载中，点击下载区域暂停",1)
                        }
                    }
                })

            }
        })

    }
}
