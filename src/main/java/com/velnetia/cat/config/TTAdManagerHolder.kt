/*
 * Holds a process-wide flag that guards one-time setup of TTAdSdk and gives out its ad manager.
 * Callers must run init or doInit with a Context before get. init only forwards to doInit, which
 * builds the config from TouTiaoADConfig's app id and the app name resource.
 */
package com.velnetia.cat.config

import android.content.Context
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdManager
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.velnetia.cat.R

object TTAdManagerHolder {
    private var sInit: Boolean = false
    fun getSInit(): Boolean {
        return sInit
    }

    fun setSInit(sInit: Boolean) {
        TTAdManagerHolder.sInit = sInit
    }

    /**
     * Returns TTAdSdk's manager only while sInit is true. Otherwise it throws a RuntimeException
     * that asks the caller to check initialization.
     */
    fun get(): TTAdManager {
        if (sInit) {
            return TTAdSdk.getAdManager()
        } else {
            throw RuntimeException("穿山甲广告没有初始化，请检查")
        }
    }

    fun init(context: Context) {
        doInit(context)
    }

    // 只初始化一次穿山甲 SDK
    fun doInit(context: Context) {
        // The flag check turns repeat calls into no-ops. sInit is set only after TTAdSdk.init
        // returns, so if init throws, the flag stays false and a later call tries again.
        if (!sInit) {
            TTAdSdk.init(context, buildConfig(context))
            sInit=true
        }
    }

    private fun buildConfig(context: Context): TTAdConfig {
        return TTAdConfig.Builder()
            .appId(TouTiaoADConfig.mTouTiaoADAppid)
            .useTextureView(false) //使用TextureView控件播放视频,默认为SurfaceView,当有SurfaceView冲突的场景，可以使用TextureView
            .appName(context.getString(R.string.app_name))
            .titleBarTheme(1)
            .allowShowNotify(true) //是否允许sdk展示通知栏提示
            .allowShowPageWhenScreenLock(true) //是否在锁屏场景支持展示广告落地页
            .debug(true) //打开日志，可以通过日志排查问题
            .directDownloadNetworkType(4, 3) //允许直接下载的网络状态集合
            .supportMultiProcess(true)//是否支持多进程
            .needClearTaskReset()
            .build()
    }
}
