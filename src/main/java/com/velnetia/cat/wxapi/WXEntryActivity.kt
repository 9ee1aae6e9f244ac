package com.velnetia.cat.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import com.blankj.utilcode.util.BusUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SPUtils
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.velnetia.cat.config.Config
import com.velnetia.cat.event.LoginDataEvent

class WXEntryActivity : Activity(), IWXAPIEventHandler {

    lateinit var api: IWXAPI
    lateinit var activity: Activity
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity = this
        this.window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        api = WXAPIFactory.createWXAPI(this, Config.wechatAppID, false)
        api.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replace the stored intent so getIntent() returns this relaunch rather than the first
        // one; handleIntent then dispatches the new callback to onResp.
        setIntent(intent)
        api.handleIntent(intent, this)
    }


    //微信发送请求到第三方应用时，会回调到该方法
    override fun onReq(req: BaseReq?) {}

    /**
     * No content view is set, so every branch but the subscribe-message one finishes right away to avoid leaving
     * a blank fullscreen screen.
     */
    override fun onResp(resp: BaseResp) {
        when (resp.type) {
            ConstantsAPI.COMMAND_SENDAUTH -> {//登录回调，保存code
                val code = (resp as SendAuth.Resp).code
                LogUtils.e(code)
                // A cancelled or denied login carries no code: nothing is stored or posted.
                if (code != null) {
                    // Saved before posting, so a subscriber to "LoginDataEventTag" can already read
                    // the code from "userAuthInfo".
                    SPUtils.getInstance("userAuthInfo").put("code", code)

                    //发送登录成功消息
                    BusUtils.post(LoginDataEvent.LoginDataEventTag, LoginDataEvent(code))
                }
                finish()
            }
            ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX -> finish()
            // a subscribe-message response leaves the activity open
            ConstantsAPI.COMMAND_SUBSCRIBE_MESSAGE -> {
            }
            else -> finish()
        }
    }
}
