/*
 * Application entry point that stores itself statically, then initialises utility logging,
 * event-bus subscribers, crash reporting, the ad SDK and push in onCreate. Console logging and the
 * crash-reporting and push debug flags follow BuildConfig.DEBUG.
 */
package com.velnetia.cat.base

import android.app.Application
import cn.jpush.android.api.JPushInterface
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.Utils
import com.tencent.bugly.crashreport.CrashReport
import com.velnetia.cat.BuildConfig
import com.velnetia.cat.config.Config
import com.velnetia.cat.config.TTAdManagerHolder

class MyApplication : Application() {

    companion object {
        lateinit var application: Application
        lateinit var logConfig: LogUtils.Config
        var PROCESS_NAME_XXXX = "process_name_xxxx"
    }

    override fun onCreate() {
        super.onCreate()
        // Set before the other initialisers run, so any of them reading application finds it
        // assigned.
        application = this
        Utils.init(application)
        BusSubscribers.register()
        logConfig = LogUtils.getConfig().setConsoleSwitch(BuildConfig.DEBUG)
        initCrash()
        TTAdManagerHolder.init(application)
        //  极光推送
        JPushInterface.setDebugMode(BuildConfig.DEBUG)
        JPushInterface.init(this)
    }

    private fun initCrash() {
        CrashReport.setIsDevelopmentDevice(applicationContext, BuildConfig.DEBUG)
        CrashReport.initCrashReport(applicationContext, Config.buglyAPPID, BuildConfig.DEBUG)
    }
}
