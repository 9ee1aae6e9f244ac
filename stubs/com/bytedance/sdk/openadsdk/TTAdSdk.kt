// Stand-in for the ad SDK (com.bytedance.sdk.openadsdk): the ad service can't be had here. Setup
// (TTAdSdk, TTAdConfig, TTAdManager) and the ad request (AdSlot); the ads themselves are plain
// placeholders that load at once (TTAdNative.kt).
package com.bytedance.sdk.openadsdk

import android.content.Context
import android.util.Log

object TTAdSdk {
    private val manager = TTAdManager()

    fun init(context: Context, config: TTAdConfig) {
        if (config.debug) Log.d("TTAdSdk", "stand-in for app ${config.appId} (${config.appName}): ads are local placeholders")
    }

    fun getAdManager() = manager
}

class TTAdConfig private constructor(val appId: String, val appName: String, val debug: Boolean) {
    class Builder {
        private var appId = ""
        private var appName = ""
        private var debug = false

        fun appId(appId: String) = apply { this.appId = appId }
        fun appName(appName: String) = apply { this.appName = appName }
        fun debug(debug: Boolean) = apply { this.debug = debug }

        // The placeholders play no video, post no notification, open no landing page, download
        // nothing and run in one process: these settings have nothing to act on.
        fun useTextureView(use: Boolean) = this
        fun titleBarTheme(theme: Int) = this
        fun allowShowNotify(allow: Boolean) = this
        fun allowShowPageWhenScreenLock(allow: Boolean) = this
        fun directDownloadNetworkType(vararg types: Int) = this
        fun supportMultiProcess(support: Boolean) = this
        fun needClearTaskReset(vararg activities: String) = this

        fun build() = TTAdConfig(appId, appName, debug)
    }
}

class TTAdManager internal constructor() {
    fun createAdNative(context: Context) = TTAdNative(context)

    /** The placeholders read neither phone state nor location: no permission to ask. */
    fun requestPermissionIfNecessary(context: Context) {}
}

object TTAdConstant {
    const val VERTICAL = 1
    const val INTERACTION_TYPE_LANDING_PAGE = 3
    const val INTERACTION_TYPE_DOWNLOAD = 4

    enum class RitScenes { CUSTOMIZE_SCENES }
}

class AdSlot private constructor(
    val codeId: String?, val adCount: Int, val expressWidthDp: Float, val expressHeightDp: Float,
    val rewardName: String?, val rewardAmount: Int,
) {
    class Builder {
        private var codeId: String? = null
        private var adCount = 1
        private var width = 0f
        private var height = 0f
        private var rewardName: String? = null
        private var rewardAmount = 0

        fun setCodeId(codeId: String?) = apply { this.codeId = codeId }
        fun setAdCount(count: Int) = apply { adCount = count }
        fun setExpressViewAcceptedSize(widthDp: Float, heightDp: Float) = apply { width = widthDp; height = heightDp }
        fun setRewardName(name: String) = apply { rewardName = name }
        fun setRewardAmount(amount: Int) = apply { rewardAmount = amount }

        // Read by the vendor's ad server alone, which the placeholders do without.
        fun setSupportDeepLink(support: Boolean) = this
        fun setImageAcceptedSize(widthPx: Int, heightPx: Int) = this
        fun setUserID(userId: String) = this
        fun setMediaExtra(extra: String) = this
        fun setOrientation(orientation: Int) = this

        fun build() = AdSlot(codeId, adCount, width, height, rewardName, rewardAmount)
    }
}
