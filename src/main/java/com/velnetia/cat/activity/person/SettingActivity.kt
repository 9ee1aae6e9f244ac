/*
 * Builds the settings screen. It shows the app version and cache size, and wires each row to open
 * the agreement, privacy or feedback page, clear the cache, log out, or open the update screen.
 * initData sets up the views and then asks MainViewModel for the latest app version. The observer
 * in startObserve copies that response into this activity's fields and shows or hides the update
 * button. The About row reads those same fields, so it passes their initial values until a
 * response has arrived.
 */
package com.velnetia.cat.activity.person

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import cn.jpush.android.api.JPushInterface
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.velnetia.cat.R
import com.velnetia.cat.activity.main.UserAgreementActivity
import com.velnetia.cat.base.BaseActivity
import com.velnetia.cat.config.Config
import com.velnetia.cat.utils.DataCleanManager
import com.velnetia.cat.utils.VersionUtils
import com.velnetia.cat.viewmodel.main.MainViewModel

class SettingActivity : BaseActivity<MainViewModel>() {

    /**
     * Assigned in initView. Because it is lateinit, reading it before then throws, and the click
     * handlers below all rely on it.
     */
    lateinit var activity: Activity

    /**
     * These six fields hold the update state handed to AppUpdateActivity, and every emission of
     * respGetAppNumber overwrites each of them.
     */
    var haveNewVersion = false
    var appVersion = ""
    var url = "it.url"
    var isForce = false
    var content = ""
    var mD5Str = ""

    override fun layoutId(): Int {
        return R.layout.activity_setting
    }

    override fun initView(savedInstanceState: Bundle?) {
        activity = this
        setStatusBar(findViewById(R.id.layout_action_bar))
    }

    override fun initData() {
        findViewById<TextView>(R.id.txt_title).text = getString(R.string.setting)
        findViewById<ImageView>(R.id.img_back).setOnClickListener {
            activity.finish()
        }
        findViewById<TextView>(R.id.txt_app_version).text = "V " + AppUtils.getAppVersionName()
        findViewById<ConstraintLayout>(R.id.cl_user_agreement).setOnClickListener {
            Intent(activity, UserAgreementActivity::class.java).let {
                it.putExtra("title", getString(R.string.user_agreement2))
                it.putExtra("agreement_url", Config.BASE_URL + "/userAccess.html")
                startActivity(it)
            }
        }
        // The size is shown once here and recomputed inside the click handler, so the label
        // reflects what remains after clearAllCache.
        findViewById<TextView>(R.id.txt_cache_size).text = DataCleanManager.getTotalCacheSize(activity).toString()
        findViewById<ConstraintLayout>(R.id.cl_clean_cache).setOnClickListener {
            DataCleanManager.clearAllCache(activity)
            findViewById<TextView>(R.id.txt_cache_size).text = DataCleanManager.getTotalCacheSize(activity).toString()
            ToastUtils.showShort("缓存清理完成！")
        }
        findViewById<ConstraintLayout>(R.id.cl_privacy_agreement).setOnClickListener {
            Intent(activity, UserAgreementActivity::class.java).let {
                it.putExtra("title", getString(R.string.privacy_agreement))
                it.putExtra("agreement_url", Config.BASE_URL + "/privacyPolicy.html")
                startActivity(it)
            }
        }
        findViewById<ConstraintLayout>(R.id.cl_customer_feedback).setOnClickListener {
            // The token is read when the row is tapped rather than when the screen opens, so a
            // token saved in the meantime is still sent.
            val token = SPUtils.getInstance("userAuthInfo").getString("token")
            Intent(activity, UserAgreementActivity::class.java).let {
                it.putExtra("title", getString(R.string.customer_feedback))
                // Empty version or model values are replaced by fixed fallbacks, so the query
                // string always carries non-empty Edition and TelModel values.
                val version = if (AppUtils.getAppVersionName().isNullOrEmpty()) "1.0.0" else AppUtils.getAppVersionName()
                val mobile = if (DeviceUtils.getModel().isNullOrEmpty()) "无" else DeviceUtils.getModel()
                it.putExtra("agreement_url", Config.BASE_URL + "/feedBack_form.html?Edition=$version&TelModel=$mobile&token=$token")
                startActivity(it)
            }
        }
        findViewById<Button>(R.id.btn_logout).setOnClickListener {
            val spUtils = SPUtils.getInstance("userAuthInfo")
            // isDisplay is read before clear() and written back afterwards, so it is the only
            // value in userAuthInfo that survives logout.
            val isDisplay = SPUtils.getInstance("userAuthInfo").getBoolean("isDisplay", false)
            spUtils.clear()
            spUtils.put("isDisplay", isDisplay)
            // All open activities are finished before the login screen starts, so LoginActivity is
            // the only screen left after logout.
            ActivityUtils.finishAllActivities()
            ActivityUtils.startActivity(LoginActivity::class.java)
            // 清除推送别名
            JPushInterface.deleteAlias(activity, 1)
        }
        findViewById<ConstraintLayout>(R.id.cl_about).setOnClickListener {
            Intent(this@SettingActivity, AppUpdateActivity::class.java).let {
                it.putExtra("haveNewVersion", haveNewVersion)
                it.putExtra("appVersion", appVersion)
                it.putExtra("url", url)
                it.putExtra("isForce", isForce)
                it.putExtra("content", content)
                it.putExtra("mD5Str", mD5Str)
                startActivity(it)
            }
        }
        // The request's result is not used here; it arrives later through respGetAppNumber,
        // observed in startObserve.
        viewModel.getAppNumber(true)
    }

    override fun startObserve() {
        super.startObserve()
        viewModel.respGetAppNumber.observe(this) {
            appVersion = it.appVersion
            url = it.url
            isForce = it.isForce
            content = it.content
            mD5Str = it.mD5Str
            val currentVersion = AppUtils.getAppVersionName()
            val comparisonResult = VersionUtils.compareVersion(currentVersion, appVersion)
            // Only a comparison result of exactly -1 shows the update button and sets
            // haveNewVersion; any other result hides the button and clears the flag.
            if (comparisonResult == -1) {
                findViewById<Button>(R.id.btn_app_version).visibility = View.VISIBLE
                haveNewVersion = true
            } else {
                findViewById<Button>(R.id.btn_app_version).visibility = View.GONE
                haveNewVersion = false
            }
        }
        // Null messages are skipped, and any other error text is shown as a short toast.
        viewModel.errorMsg.observe(this) {
            it?.let { msg -> ToastUtils.showShort(msg) }
        }
    }

}
