/*
 * Runs the app's launch screen. initData starts push messaging, checks the network and, unless an
 * acceptance flag is already stored, shows a user-agreement popup before asking for runtime
 * permissions. With every permission granted, it asks the view model for update info. The observer
 * of that result either blocks on a forced-update popup or loads a splash ad, and every ad outcome
 * ends in goToMainActivity. That method sends the user to login or fetches user info, whose
 * observer picks the next screen. The two preference stores are shared state across these steps.
 */
package com.velnetia.cat.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.Toast

import androidx.lifecycle.Observer

import cn.jpush.android.api.JPushInterface

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ScreenUtils
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTSplashAd
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.XPopupCallback
import com.permissionx.guolindev.PermissionX
import com.velnetia.cat.R
import com.velnetia.cat.activity.main.MainActivity
import com.velnetia.cat.activity.person.LoginActivity
import com.velnetia.cat.base.BaseActivity
import com.velnetia.cat.config.TTAdManagerHolder
import com.velnetia.cat.config.TouTiaoADConfig
import com.velnetia.cat.model.bean.req.GetAppUpdateNumberReq
import com.velnetia.cat.model.repository.MainRepository
import com.velnetia.cat.popup.CheckUserAgreementPopup
import com.velnetia.cat.popup.NetworkErrorPopup
import com.velnetia.cat.popup.PermissionDialog
import com.velnetia.cat.popup.UpdateAppPopup
import com.velnetia.cat.utils.ChannelUtils
import com.velnetia.cat.utils.ToastUtils
import com.velnetia.cat.utils.UIUtils
import com.velnetia.cat.utils.VersionUtils
import com.velnetia.cat.viewmodel.main.MainViewModel

import java.util.HashSet

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class WelcomeActivity : BaseActivity<MainViewModel>() {
    override fun layoutId(): Int = R.layout.activity_welcome

    /**
     * Assigned in initView and used by every popup, listener and intent below; being lateinit, any
     * read before initView runs throws.
     */
    lateinit var activity: Activity
    override fun initView(savedInstanceState: Bundle?) {
        activity = this
        BarUtils.setStatusBarVisibility(activity, false)
    }

    override fun initData() {
        JPushInterface.init(applicationContext)
        val registrationID = JPushInterface.getRegistrationID(applicationContext)
        LogUtils.e("registrationID：$registrationID")
        var hasCheckedUserAgreement = spUserAgreement.getBoolean("checkUserAgreement", false)

        Log.e("getChannel", "getChannel:" + ChannelUtils.getChannel(activity))

        // Without a connection only the network-error popup is shown, so no agreement, permission
        // or update step runs from this call.
        if (checkNetworkisConnected()) {
            if (hasCheckedUserAgreement) {
                getPermissions()
            } else {
                // The popup ignores back presses and outside taps, so the user must press one of
                // its two buttons to leave it.
                val builder = XPopup.Builder(activity)
                    .dismissOnBackPressed(false)
                    .dismissOnTouchOutside(false)
                    .setPopupCallback(object : XPopupCallback {
                        override fun onBackPressed(popupView: BasePopupView?): Boolean {
                            return false
                        }

                        // Buttons are wired in onShow, when the popup's views exist; declining
                        // finishes the activity without storing the flag, so the agreement is
                        // shown again on the next launch.
                        override fun onShow(popupView: BasePopupView) {
                            val btnNotInUse = popupView.findViewById<Button>(R.id.btn_not_in_use)
                            btnNotInUse.setOnClickListener {
                                activity.finish()
                            }
                            popupView.findViewById<Button>(R.id.btn_in_use)
                                .setOnClickListener {
                                    popupView.dismiss()

                                    // The flag is stored before permissions are requested, so the
                                    // relaunch that follows a denial goes straight to
                                    // getPermissions.
                                    spUserAgreement.put("checkUserAgreement", true)
                                    getPermissions()
                                }
                        }

                        override fun onCreated(popupView: BasePopupView?) {

                        }

                        override fun beforeShow(popupView: BasePopupView?) {

                        }

                        override fun onDismiss(popupView: BasePopupView?) {

                        }

                        override fun beforeDismiss(popupView: BasePopupView?) {

                        }

                    })
                builder.asCustom(CheckUserAgreementPopup(activity)).show()
            }
        } else {
            XPopup.Builder(activity)
                .dismissOnTouchOutside(false)
                .dismissOnBackPressed(false)
                .asCustom(
                    NetworkErrorPopup(
                        activity,
                        isWelcomeActivity = true,
                        finishActivity = false
                    )
                ).show()
        }
    }

    override fun startObserve() {
        // Any exception reported by the view model ends the loading state, goes through onError,
        // and shows a network popup that finishes the activity, unlike the startup popup, which
        // keeps it open.
        viewModel.mException.observe(this, Observer {
            it?.let {
                dismissLoading()
                onError(it)
                XPopup.Builder(activity)
                    .dismissOnTouchOutside(false)
                    .dismissOnBackPressed(false)
                    .asCustom(
                        NetworkErrorPopup(
                            activity,
                            isWelcomeActivity = false,
                            finishActivity = true
                        )
                    ).show()
            }
        })

        // Stores all six auth fields from the response, then replaces this screen with
        // MainActivity.
        viewModel.respRefreshToken.observe(this, Observer {
            dismissLoading()

            spUserAuth.put("id", it.id)
            spUserAuth.put("name", it.name)
            spUserAuth.put("picture", it.picture)
            spUserAuth.put("token", it.token)
            spUserAuth.put("tokenExpiredTime", it.tokenExpiredTime)
            spUserAuth.put("refreshToken", it.refreshToken)

            val intent = Intent(activity, MainActivity::class.java)
            activity.startActivity(intent)
            finish()
        })

        //force an update if this version is outdated, otherwise show the splash ad or go on to the user check
        viewModel.respGetAppUpdateNumber.observe(this, Observer {
            dismissLoading()
            val response = it.response
            val appIsDisplay = it.appIsDisplay

            val appVersion = response.appVersion
            val force: Boolean = response.isForce
            val url = response.url
            val content = response.content
            val md5Str = response.mD5Str

            val nowAppVersion: String = AppUtils.getAppVersionName()

            // Only a comparison result of -1 combined with the server's force flag shows the
            // blocking update popup, and that path never loads the ad or leaves this screen. Any
            // other result, or a non-forced update, falls through to the ad branch.
            if ((VersionUtils.compareVersion(nowAppVersion, appVersion) == -1) and force) {
                val popup = XPopup.Builder(activity)
                    .dismissOnBackPressed(false)
                    .dismissOnTouchOutside(false)
                    .asCustom(
                        UpdateAppPopup(
                            activity,
                            appVersion,
                            content,
                            url,
                            force,
                            md5Str
                        )
                    )
                popup.show()
            } else {
                // For this one channel, the server's appIsDisplay decides both the stored
                // isDisplay value and whether an ad loads. Every other channel stores true and
                // always loads the ad.
                if (ChannelUtils.getChannel(activity) == "yingyongbao") {
                    spUserAuth.put("isDisplay", appIsDisplay)
                    if (appIsDisplay) {
                        loadSplashAd()
                    } else {
                        goToMainActivity()
                    }
                } else {
                    spUserAuth.put("isDisplay", true)
                    loadSplashAd()
                }
            }

        })

        //store the user info and enter MainActivity only if the user is enabled
        viewModel.respUserInfo.observe(this, Observer {
            // Only id, name and picture are stored here; the token fields written elsewhere are
            // left unchanged.
            spUserAuth.put("id", it.id)
            spUserAuth.put("name", it.name)
            spUserAuth.put("picture", it.picture)

            // Binds push messages to the user by setting the user id, as a string, as the alias,
            // with sequence number 1.
            JPushInterface.setAlias(
                activity,
                1,
                it.id.toString()
            );
            // A disabled user sees a toast, every open activity is finished, and the login screen
            // starts fresh.
            if (it.enabled) {
                val intent = Intent(activity, MainActivity::class.java)
                activity.startActivity(intent)
                finish()
            } else {
                ToastUtils.showLong("用户已禁用")
                ActivityUtils.finishAllActivities()
                ActivityUtils.startActivity(LoginActivity::class.java)
            }
        })

        // Error messages are only logged; no popup or navigation follows.
        viewModel.errorMsg.observe(this, Observer { LogUtils.e(it) })
    }

    /**
     * Both stores are opened by name when the activity is constructed; goToMainActivity reopens
     * the same userAuthInfo store by name rather than using this field.
     */
    var spUserAuth = SPUtils.getInstance("userAuthInfo")
    var spUserAgreement = SPUtils.getInstance("userAgreement")

    /**
     * Login is required unless code and refreshToken are non-empty and id is non-zero. An id never
     * stored reads as the default 0L, so it always leads to LoginActivity. Otherwise the user-info
     * request is sent and the respUserInfo observer decides where to go.
     */
    fun goToMainActivity() {
        val cacheUserAuthInfo = SPUtils.getInstance("userAuthInfo")
        val cacheUserCode = cacheUserAuthInfo.getString("code")
        val cacheUserID = cacheUserAuthInfo.getLong("id", 0L)
        val cacheUserRefreshToken= cacheUserAuthInfo.getString("refreshToken")
        if (cacheUserCode.isNullOrEmpty() || cacheUserRefreshToken.isNullOrEmpty() || cacheUserID == 0L){
            ActivityUtils.startActivity(LoginActivity::class.java)
            finish()
        }else{
            viewModel.getUserInfo()
        }
    }

    /**
     * Holds permission group names already listed in the denial toast, so several denied
     * permissions mapping to one group add a single line. Because it is a field, it also persists
     * across repeated denials while this instance lives.
     */
    private val groupSet = HashSet<String>()
    fun getPermissions() {
        // Requests six permissions. onExplainRequestReason shows the denied ones in a
        // PermissionDialog before re-asking, and onForwardToSettings shows a dialog pointing to
        // system settings for the ones that can no longer be requested in-app.
        PermissionX.init(this)
            .permissions(
                Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
            .onExplainRequestReason { scope, deniedList, beforeRequest ->
                scope.showRequestReasonDialog(
                    PermissionDialog(
                        activity,
                        message = "领财猫需要您同意以下权限才能正常使用",
                        permissions = deniedList
                    )
                )

            }
            .onForwardToSettings { scope, deniedList ->
                scope.showForwardToSettingsDialog(
                    PermissionDialog(
                        context = activity,
                        permissions = deniedList,
                        message = "您需要去设置中手动开启以下权限"
                    )
                )
            }
            .request { allGranted, grantedList, deniedList ->
                if (allGranted) {
                    // The update check runs only when all six permissions are granted; the loading
                    // indicator is dismissed by whichever observer receives the result or the
                    // exception.
                    showLoading()
                    viewModel.getAppUpdateNumber(
                        MainRepository.assembleRequestBody(
                            stringObject = GetAppUpdateNumberReq(
                                AppUtils.getAppVersionName(),
                                true
                            )
                        )
                    )
                } else {
                    val buffer = StringBuffer()
                    for (permission in deniedList) {
                        // Permissions with no entry in the map are skipped and add nothing to the
                        // message.
                        val permissionGroup = PermissionDialog.getPermissionMap()[permission]
                        if (permissionGroup != null && !groupSet.contains(permissionGroup)) {
                            // getPermissionGroupInfo throws NameNotFoundException when the device
                            // does not know the group name.
                            val nameOfGroup = activity.packageManager.getPermissionGroupInfo(
                                permissionGroup,
                                0
                            ).loadLabel(activity.packageManager)
                            buffer.append("$nameOfGroup \n")
                            groupSet.add(permissionGroup)
                        }
                    }
                    Toast.makeText(
                        activity,
                        "您拒绝了如下权限：\n $buffer" + " 程序即将重启",
                        Toast.LENGTH_SHORT
                    ).show()
                    // Waits 3000 ms on the IO dispatcher, giving the toast time to show, then
                    // relaunches the app. Because the agreement flag is already stored, the
                    // restart goes straight back to the permission request.
                    GlobalScope.launch(Dispatchers.IO) {
                        delay(3000)
                        AppUtils.relaunchApp()
                    }
                }
            }

    }

    /**
     * Milliseconds passed as the splash load timeout; if nothing arrives in that time, onTimeout
     * routes to goToMainActivity.
     */
    private var AD_TIME_OUT = 3000
    private var mIsExpress = false //是否请求模板广告
    lateinit var mTTAdNative: TTAdNative

    /**
     * Both branches use the same code id and an image size of full app width by app height minus
     * 120 dp. For example, at density 3 on a 1080×2340 px window, 120 dp is 360 px, giving
     * 1080×1980. The express branch also sets an express view size equal to the full screen in dp.
     */
    fun loadSplashAd() {
        val adSlot: AdSlot
        if (mIsExpress) {
            val codeId: String =
                TouTiaoADConfig.mTouTiaoSplashAdCodeId
            val expressViewWidth = UIUtils.getScreenWidthDp(this)
            val bottomHeight = 120
            val expressViewHeight =
                UIUtils.getScreenHeightDp(this)
            adSlot = AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                //模板广告需要设置期望个性化模板广告的大小,单位dp,代码位是否属于个性化模板广告，请在穿山甲平台查看
                .setImageAcceptedSize(
                    ScreenUtils.getAppScreenWidth(),
                    ScreenUtils.getAppScreenHeight() - ConvertUtils.dp2px(bottomHeight.toFloat())
                )
                .setExpressViewAcceptedSize(
                    expressViewWidth,
                    expressViewHeight
                )
                .build()
        } else {
            val codeId: String =
                TouTiaoADConfig.mTouTiaoSplashAdCodeId
            adSlot = AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(
                    ScreenUtils.getAppScreenWidth(),
                    ScreenUtils.getAppScreenHeight() - ConvertUtils.dp2px(120f)
                )
                .build()
        }
        // Creates a new ad loader on each call, bound to this activity.
        mTTAdNative =
            TTAdManagerHolder.get().createAdNative(this)
        mTTAdNative.loadSplashAd(
            adSlot,
            object : TTAdNative.SplashAdListener {
                // Every way out of the ad flow (error, timeout, null ad, skip or countdown end)
                // calls goToMainActivity, so the user always moves on.
                override fun onError(code: Int, message: String?) {
                    goToMainActivity()
                }

                override fun onTimeout() {
                    goToMainActivity()
                }

                override fun onSplashAdLoad(ad: TTSplashAd?) {
                    if (ad == null) {
                        goToMainActivity()
                        return
                    }
                    // Replaces the welcome layout with the ad's own view; the activity stays open
                    // until a skip or time-over callback continues the flow.
                    setContentView(ad.splashView)
                    ad.setSplashInteractionListener(object : TTSplashAd.AdInteractionListener {
                        // Clicks and impressions need no navigation, so these callbacks are left
                        // empty.
                        override fun onAdClicked(view: View?, type: Int) {

                        }

                        override fun onAdShow(view: View?, type: Int) {

                        }

                        override fun onAdSkip() {
                            goToMainActivity()
                        }

                        override fun onAdTimeOver() {
                            goToMainActivity()
                        }
                    })
                }
            },
            AD_TIME_OUT
        )
    }
    var jumpAd = false
}
