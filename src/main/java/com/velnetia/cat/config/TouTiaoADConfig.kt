/*
 * Central ad constants: the app id that TTAdManagerHolder's config reads, code-slot ids for
 * splash, banner and reward video ads, and separate request and result codes from 10001 to 10005.
 */
package com.velnetia.cat.config

object TouTiaoADConfig {
    val mTouTiaoADAppid = "YOUR_PANGLE_APP_ID"//穿山甲APPID

    //    開屏廣告
    val mTouTiaoSplashAdCodeId = "YOUR_SPLASH_AD_CODE_ID"//穿山甲的代码位ID
    //    横幅广告
    val mTouTiaoBannerAdCodeId = "YOUR_BANNER_AD_CODE_ID"//穿山甲的代码位ID
    val mTouTiaoBannerAdCodeId2 = "YOUR_BANNER_AD_CODE_ID_2"//穿山甲的代码位ID
    val mTouTiaoRewardVideoAdCodeId = "YOUR_REWARD_VIDEO_AD_CODE_ID"//穿山甲的代码位ID

    val showFullVideoADRequestCode = 10001
    val mWatchFullVideoResultCode = 10002
    val getRedParketRequestCode = 10003
    val getRedParketResultCode = 10004
    val openGPSResultCode = 10005


}
