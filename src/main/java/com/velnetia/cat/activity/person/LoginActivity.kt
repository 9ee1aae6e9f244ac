/*
 * Runs the login screen, which offers a tourist login and a WeChat login, and moves to
 * MainActivity once the server returns the user's credentials. The WeChat button only sends an
 * authorization request through the SDK. The resulting code comes back later as a LoginDataEvent
 * over BusUtils, which this activity listens for between onStart and onDestroy, and it is then
 * posted to viewModel.Login. When respUserAuth emits, the profile and tokens are saved to the
 * "userAuthInfo" preferences, a push alias is set, and this screen finishes. The back key exits
 * the whole app after a second press within two seconds.
 */
package com.velnetia.cat.activity.person

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible

import cn.jpush.android.api.JPushInterface

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.BusUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.velnetia.cat.R
import com.velnetia.cat.activity.main.MainActivity
import com.velnetia.cat.activity.main.UserAgreementActivity
import com.velnetia.cat.base.BaseActivity
import com.velnetia.cat.config.Config
import com.velnetia.cat.event.LoginDataEvent
import com.velnetia.cat.model.bean.req.LoginReq
import com.velnetia.cat.model.bean.resp.RefreshTokenResp
import com.velnetia.cat.model.repository.MainRepository
import com.velnetia.cat.viewmodel.person.PersonViewModel

class LoginActivity : BaseActivity<PersonViewModel>() {

    /**
     * Assigned first thing in initView and used as the Context for intents, the WeChat API and the
     * push alias, so none of those listeners may fire before initView runs.
     */
    lateinit var activity: Activity
    /**
     * One request object is reused for every WeChat click; its scope and state are overwritten
     * before each send.
     */
    var weChatLoginReq = SendAuth.Req()
    lateinit var wxApi: IWXAPI
    var spUserAgreement = SPUtils.getInstance("userAgreement")
    lateinit var refreshToken: String
    /**
     * Time in ms of the last back press that showed the exit hint; starting at 1 makes the first
     * press always count as a first press.
     */
    var firstClick: Long = 1L

    override fun layoutId(): Int {
        return R.layout.activity_login
    }

    override fun initView(savedInstanceState: Bundle?) {

        activity = this

        findViewById<ImageView>(R.id.img_back).setOnClickListener {
            activity.finish()
        }


        // UserAgreementActivity receives the page title and the full URL as extras; the privacy
        // link below differs only in title and path.
        findViewById<TextView>(R.id.txt_user_agreement).setOnClickListener {
            val intent = Intent(activity, UserAgreementActivity::class.java)
            intent.putExtra("title", getString(R.string.user_agreement2))
            intent.putExtra("agreement_url", Config.BASE_URL + "/userAccess.html")
            startActivity(intent)
        }

        findViewById<TextView>(R.id.txt_privacy_agreement).setOnClickListener {
            val intent = Intent(activity, UserAgreementActivity::class.java)
            intent.putExtra("title", getString(R.string.privacy_agreement))
            intent.putExtra("agreement_url", Config.BASE_URL + "/privacyPolicy.html")
            startActivity(intent)
        }

        val spUserAuthInfo = SPUtils.getInstance("userAuthInfo")
        // The tourist button stays visible unless the "isDisplay" flag in userAuthInfo is true; a
        // missing flag counts as false.
        findViewById<ConstraintLayout>(R.id.btn_tourist_login).isVisible = true
        if (spUserAuthInfo.getBoolean("isDisplay", false)) {
            findViewById<ConstraintLayout>(R.id.btn_tourist_login).isVisible = false
        } else {
            findViewById<ConstraintLayout>(R.id.btn_tourist_login).isVisible = true
        }

        findViewById<ConstraintLayout>(R.id.btn_tourist_login).setOnClickListener {
            // Unlike the WeChat path, no loading dialog is shown before this call.
            viewModel.userLogin()
        }
    }

    override fun initData() {
        // The box starts from the stored "checkUserAgreement" flag, unchecked if it was never
        // saved, so it must be ticked before WeChat login is allowed.
        findViewById<CheckBox>(R.id.ck_argee_agreement).setChecked(spUserAgreement.getBoolean("checkUserAgreement", false))
        findViewById<ConstraintLayout>(R.id.btn_wechat_login).setOnClickListener {
            if (!findViewById<CheckBox>(R.id.ck_argee_agreement).isChecked) {
                ToastUtils.showLong("请确认并勾选用户协议和隐私协议")
                return@setOnClickListener
            }
            ToastUtils.showShort("跳转到微信登录")
            // The API object is created and registered with the app ID on every click, then used
            // at once to send the request.
            wxApi = WXAPIFactory.createWXAPI(activity, Config.wechatAppID, false)
            wxApi.registerApp(Config.wechatAppID)
            weChatLoginReq.scope = "snsapi_userinfo,snsapi_friend,snsapi_message,snsapi_contact"
            weChatLoginReq.state = "zwcs_cat_android"
            wxApi.sendReq(weChatLoginReq)
        }
    }

    override fun onStart() {
        super.onStart()
        BusUtils.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        BusUtils.unregister(this)
    }

    /**
     * Called on the main thread for events posted under LoginDataEvent's tag; the loading dialog
     * shown here is dismissed by the errorMsg or respUserAuth observer.
     */
    @BusUtils.Bus(tag = LoginDataEvent.LoginDataEventTag, threadMode = BusUtils.ThreadMode.MAIN)
    fun noParamFun(param: LoginDataEvent) {
        showLoading()
        viewModel.Login(MainRepository.assembleRequestBody(LoginReq(param.loginDataCode)))
    }

    override fun startObserve() {
        with(viewModel) {
            super.startObserve()
            mException.observe(this@LoginActivity, { t: Throwable? ->
                if (t != null) {
                    onError(t)
                }
            })

            respUserAuth.observe(this@LoginActivity, { t: RefreshTokenResp ->
                val spUserAuthInfo = SPUtils.getInstance("userAuthInfo")
                // All six fields are written under userAuthInfo, replacing any values from an
                // earlier login.
                spUserAuthInfo.put("id", t.id)
                spUserAuthInfo.put("name", t.name)
                spUserAuthInfo.put("picture", t.picture)
                spUserAuthInfo.put("token", t.token)
                spUserAuthInfo.put("tokenExpiredTime", t.tokenExpiredTime)
                spUserAuthInfo.put("refreshToken", t.refreshToken)

                // The user id becomes the push alias, with 1 as the request sequence number.
                JPushInterface.setAlias(activity, 1, t.id.toString())

                dismissLoading()
                val intent = Intent(activity, MainActivity::class.java)
                startActivity(intent)
                // Finishing here means back from MainActivity does not return to the login screen.
                activity.finish()
            })

            errorMsg.observe(this@LoginActivity, { t: String? ->
                if (t != null) {
                    ToastUtils.showShort(t)
                    dismissLoading()
                }
            })
        }
    }

    /**
     * 退出程序-自定义
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back is consumed and routed to the double-press exit; any other key returns false and is
        // not consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onAppExit()
            return true
        }
        return false
    }

    /**
     * 退出程序
     */
    fun onAppExit() {
        // Example: a press at 10000 ms gives 10000 - 1 > 2000, so 10000 is stored and the hint
        // shown; a press at 11500 gives 1500, which is not over 2000, so the app exits; a press at
        // 13000 would instead show the hint again.
        if (System.currentTimeMillis() - firstClick > 2000) {
            firstClick = System.currentTimeMillis()
            ToastUtils.showShort("再按一次退出")
        } else {
            AppUtils.exitApp()
        }
    }

}
