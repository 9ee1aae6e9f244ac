/*
 * Receives WeChat payment results: initData builds an IWXAPI for the configured app ID and hands
 * it the launching intent, and onNewIntent does the same for later intents, with this activity as
 * handler. A pay response is posted on BusUtils as a WXPayResultEvent carrying its error code, and
 * then the activity finishes.
 */
package com.velnetia.cat.wxapi

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.BusUtils
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.velnetia.cat.R
import com.velnetia.cat.base.BaseActivity
import com.velnetia.cat.config.Config
import com.velnetia.cat.event.WXPayResultEvent
import com.velnetia.cat.utils.ToastUtils
import com.velnetia.cat.viewmodel.person.PersonViewModel

class WXPayEntryActivity : BaseActivity<PersonViewModel>(), IWXAPIEventHandler {
    lateinit var api: IWXAPI

    override fun layoutId(): Int {
        return R.layout.activity_wxentry
    }

    override fun initData() {
        api = WXAPIFactory.createWXAPI(this, Config.wechatAppID, false)
        api.handleIntent(intent, this)
    }

    override fun initView(savedInstanceState: Bundle?) {

    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Updating the stored intent first keeps getIntent in step with the intent being handled.
        setIntent(intent)
        api.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {
    }

    override fun onResp(resp: BaseResp) {
        // Any other response type posts nothing and leaves the activity open.
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            BusUtils.post(WXPayResultEvent.WXPayResultEventTag, WXPayResultEvent(resp.errCode))
            finish()
        }
    }

    override fun startObserve() {
        super.startObserve()
        viewModel.errorMsg.observe(this, Observer {
            // Null messages are skipped; others show as a short toast.
            it?.let {
                ToastUtils.showShort(it)
            }
        })
    }
}
