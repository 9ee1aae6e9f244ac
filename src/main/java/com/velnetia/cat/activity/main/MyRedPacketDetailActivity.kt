/*
 * Shows one of the user's red packets, loaded by the id passed in the intent, with a horizontal
 * strip of ad images, and lets the user resend, edit, pay for, cancel payment of or retract it.
 * initData reads redPacketId and asks the view model for the packet, and the observers registered
 * in startObserve handle each server response. A payment result arrives in one of two ways: an
 * Alipay result is posted to mHandler, and a WeChat result comes over the event bus while the
 * activity is started. On success, both paths dismiss payTypePopup and request the payment status
 * through getRedPay with redPacketId and paymentChannel.
 */
package com.velnetia.cat.activity.main

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.widget.Button
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.BusUtils
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.velnetia.cat.R
import com.velnetia.cat.adapter.main.RedPacketADImgAdapter
import com.velnetia.cat.base.BaseActivity
import com.velnetia.cat.config.Config
import com.velnetia.cat.event.SendRedPacketResultEvent
import com.velnetia.cat.event.WXPayResultEvent
import com.velnetia.cat.model.bean.req.CancelReq
import com.velnetia.cat.model.bean.req.GetRedPayReq
import com.velnetia.cat.model.bean.resp.ReceiveRedEnvelopesListResp
import com.velnetia.cat.model.repository.MainRepository
import com.velnetia.cat.popup.BigImageViewerPopup
import com.velnetia.cat.popup.ChoicePayTypePopup
import com.velnetia.cat.popup.RetractRedpacketPopup
import com.velnetia.cat.utils.AuthResult
import com.velnetia.cat.utils.PayResult
import com.velnetia.cat.utils.ToastUtils
import com.velnetia.cat.viewmodel.main.MainViewModel

class MyRedPacketDetailActivity : BaseActivity<MainViewModel>() {


    /**
     * Set to this in initView; click listeners and popups use it as their context.
     */
    lateinit var activity: Activity

    /**
     * Defaults to 0 and is forwarded unchanged to SendRedPacketActivity on resend and edit.
     */
    var advertisingId: Long = 0   //广告模版id
    lateinit var redPacketADImgAdapter: RedPacketADImgAdapter

    var redPacketId: Long = 0   //红包id
    var adContent: String = ""   //广告内容
    /**
     * The image click handler reads this as a bracketed, quoted, comma-separated list of image
     * URLs.
     */
    var linkUrl: String = ""  //广告图片集合

    /**
     * Both default values are forwarded to SendRedPacketActivity if nothing replaces them.
     */
    var adtype: Int = 1
    var rangeType: Int = 2

    var amount: Double = 0.0  //总金额
    var number: Int = 1  //红包个数

    /**
     * Must be assigned before the pay or cancel button is pressed, since both read it and an
     * unassigned lateinit property throws UninitializedPropertyAccessException.
     */
    lateinit var newRedPacketInfo: ReceiveRedEnvelopesListResp.Red
    /**
     * Created only when the pay button is clicked, and dismissed by both payment success paths.
     */
    lateinit var payTypePopup: BasePopupView

    lateinit var retractRedpacketPopup: BasePopupView

    /**
     * Matches msg.what for Alipay payment results delivered to mHandler.
     */
    val SDK_PAY_FLAG: Int = 1 // 支付宝的支付回调监听
    override fun layoutId(): Int {
        return R.layout.activity_my_redpacket_detail
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * handleMessage runs on that thread.
     */
    @SuppressLint("HandlerLeak")
    val mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                SDK_PAY_FLAG -> {
                    // msg.obj is expected to be a string map, and any other type fails this cast
                    // at runtime.
                    @Suppress("UNCHECKED_CAST") val payResult =
                        PayResult(msg.obj as Map<String?, String?>)
                    // 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                    val resultInfo: String = payResult.result// 同步返回需要验证的信息
                    val resultStatus: String = payResult.resultStatus
                    // Only status "9000" counts as paid, and every other status just shows a
                    // failure toast.
                    if (resultStatus.equals("9000")) {
                        //请求成功
                        payTypePopup.dismiss()
                        showLoading()
                        viewModel.getRedPay(
                            MainRepository.assembleRequestBody(
                                GetRedPayReq(
                                    redPacketId,
                                    paymentChannel
                                )
                            )
                        )
                    } else {
                        ToastUtils.showShort("支付失败")
                    }
                }
                // SDK_AUTH_FLAG is declared after mHandler but is read only when a message
                // arrives, so by then it already holds 2.
                SDK_AUTH_FLAG -> {
                    @Suppress("UNCHECKED_CAST") val authResult =
                        AuthResult(msg.obj as Map<String?, String?>, true)
                    val resultStatus: String = authResult.resultStatus
                    // resultStatus 为“9000”且result_code 为“200”则代表授权成功
                    if ((resultStatus == "9000") and
                        (authResult.resultCode == "200")
                    ) {
                        ToastUtils.showShort("支付宝授权成功")
                    } else {
                        // 支付宝账户授权失败
                        ToastUtils.showShort("支付宝授权失败")
                    }
                }
                else -> ToastUtils.showShort("支付失败")
            }
        }
    }

    // 支付宝的授权回调
    private val SDK_AUTH_FLAG: Int = 2

    lateinit var wxApi: IWXAPI

    /**
     * Starts empty and is sent in GetRedPayReq on both payment success paths.
     */
    var paymentChannel: String = ""

    @SuppressLint("SetTextI18n")
    override fun initView(savedInstanceState: Bundle?) {
        activity = this
        setStatusBar(findViewById<ConstraintLayout>(R.id.cl_head))

        // Overrides the status bar color with the header's orange-red.
        BarUtils.setStatusBarColor(baseActivity, ContextCompat.getColor(baseActivity, R.color.color_orange_red))

        //返回
        findViewById<ImageView>(R.id.img_back).setOnClickListener {
            activity.finish()
        }

        //广告内容列集合适配器初始化
        val rcLayoutManager = LinearLayoutManager(activity)
        // The ad images scroll sideways in a single row.
        rcLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        findViewById<RecyclerView>(R.id.rc_ad_content).layoutManager = rcLayoutManager
        redPacketADImgAdapter = RedPacketADImgAdapter()
        findViewById<RecyclerView>(R.id.rc_ad_content).adapter = redPacketADImgAdapter

        // The app id is registered so the WeChat SDK can be used from this screen.
        wxApi = WXAPIFactory.createWXAPI(this, Config.wechatAppID)
        wxApi.registerApp(Config.wechatAppID)

    }

    override fun initData() {

        // Falls back to 0 when the extra is absent.
        redPacketId = intent.getLongExtra("redPacketId", 0)

        showLoading()
        viewModel.getRedEnvelopes(redPacketId)


        findViewById<Button>(R.id.btn_again_send_redpacket).setOnClickListener {
            //再次发送红包
            val intent = Intent(activity, SendRedPacketActivity::class.java)
            // Resend passes the user id from MyRedPacketActivity and the isAgainSendRedPacket
            // flag, while edit below passes redPacketId and isEditRedPacket instead.
            intent.putExtra("userId", MyRedPacketActivity.userId)
            intent.putExtra("advertisingId", advertisingId)
            intent.putExtra("adContent", adContent)
            intent.putExtra("linkUrl", linkUrl)
            intent.putExtra("isAgainSendRedPacket", true)
            intent.putExtra("adtype", adtype)
            intent.putExtra("rangeType", rangeType)
            intent.putExtra("amount", amount)
            intent.putExtra("number", number)
            startActivity(intent)

        }

        findViewById<Button>(R.id.btn_immediately_defray).setOnClickListener {
            //立即支付

            payTypePopup = XPopup.Builder(activity).asCustom(
                ChoicePayTypePopup(activity, viewModel, redPacketId, amount, false, newRedPacketInfo)
            )
            payTypePopup.show()
        }

        // The packet is marked with payStatus 3 and the cancel event is posted before the server
        // call, so subscribers see the cancellation whatever the server answers; the channel is
        // always "weixin".
        findViewById<Button>(R.id.btn_cancel_defray).setOnClickListener {
            //取消支付
            newRedPacketInfo.payStatus = 3;

            //发送通知更新红包状态
            BusUtils.post(SendRedPacketResultEvent.SendRedPacketResultEventTag, SendRedPacketResultEvent(newRedPacketInfo, SendRedPacketResultEvent.payCancel))
            showLoading()
            viewModel.cancel(
                MainRepository.assembleRequestBody(
                    CancelReq(
                        redPacketId,
                        "weixin"
                    )
                )
            )
        }

        // The retract popup gets the view model, so its confirmation triggers the request whose
        // reply respRetract delivers.
        findViewById<Button>(R.id.btn_retract_red_packet).setOnClickListener {
            //撤销红包
            retractRedpacketPopup =
                XPopup.Builder(activity).asCustom(
                    RetractRedpacketPopup(
                        activity,
                        redPacketId,
                        viewModel
                    )
                )
            retractRedpacketPopup.show()
        }

        findViewById<Button>(R.id.btn_edit_red_packet).setOnClickListener {
            val intent = Intent(activity, SendRedPacketActivity::class.java)
            intent.putExtra("redPacketId", redPacketId)
            intent.putExtra("advertisingId", advertisingId)
            intent.putExtra("adContent", adContent)
            intent.putExtra("linkUrl", linkUrl)
            intent.putExtra("isEditRedPacket", true)
            intent.putExtra("adtype", adtype)
            intent.putExtra("amount", amount)
            intent.putExtra("number", number)
            intent.putExtra("rangeType", rangeType)
            startActivity(intent)
        }

        // Tapping an image opens a full-screen viewer at the tapped position over all URLs parsed
        // from linkUrl.
        redPacketADImgAdapter.setOnItemClickListener { adapter, view, position ->
            val imageView = view as ImageView

            // For example, ["a","b"] loses its brackets and quotes and becomes a,b.
            val urlStr = linkUrl.replace("[", "").replace("]", "").replace("\"", "")

            // The string is split only on commas, so any spaces after a comma stay in the URLs.
            val urlList = urlStr.split(",")


            // The viewer loops endlessly, shows a page indicator and hides the save button.
            XPopup.Builder(activity)
                .asCustom(
                    BigImageViewerPopup(activity)
                        .setSrcView(imageView, position)
                        .setImageUrls(urlList)
                        .setXPopupImageLoader(ImageLoader())
                        .isShowIndicator(true)
                        .isShowSaveButton(false)
                        .isInfinite(true)
                ).show()
        }

    }

    override fun startObserve() {
        // Each observer receives this activity so it can update the screen with the response.
        viewModel.respGetRedEnvelopesResp.observe(this, RedEnvelopesObserver(this))

        viewModel.respPay.observe(this, PayObserver(this))

        viewModel.respCancel.observe(this, CancelObserver(this))

        viewModel.respGetRedPay.observe(this, GetRedPayObserver(this))

        // On code 200 the popup closes, a refund notice is shown and the activity finishes; any
        // other code closes the popup and reports failure.
        viewModel.respRetract.observe(this, androidx.lifecycle.Observer {
            if (it.code == 200) {
                //撤销成功
                retractRedpacketPopup.dismiss()
                ToastUtils.showShort("红包撤销成功！红包金额将原路退还")

                activity.finish()
            } else {
                //撤销失败
                retractRedpacketPopup.dismiss()
                ToastUtils.showShort("红包撤销失败")
            }
        })


        viewModel.errorMsg.observe(this, ErrorMsgObserver)
    }

    /**
     * The total is given in milliseconds with a one-second tick; for example, 2 minutes and 30
     * seconds gives 2*60*1000 + 30*1000 = 150000.
     */
    fun startPayCountDownTimer(refreshTimeMinute: Long, refreshTimeSecond: Long) {
        PayCountDownTimer(
            this,
            refreshTimeMinute,
            refreshTimeSecond,
            refreshTimeMinute * 60 * 1000 + refreshTimeSecond * 1000,
            1000
        ).start()
    }


    override fun onStart() {
        super.onStart()
        // Registering here and unregistering in onStop means WeChat results are delivered only
        // while the activity is started.
        BusUtils.register(this@MyRedPacketDetailActivity)
    }

    override fun onStop() {
        super.onStop()
        BusUtils.unregister(this@MyRedPacketDetailActivity)
    }

    /**
     * The subscription is non-sticky, so a result posted while the activity is stopped is not
     * replayed later.
     */
    @BusUtils.Bus(tag = WXPayResultEvent.WXPayResultEventTag, sticky = false, threadMode = BusUtils.ThreadMode.MAIN)
    fun noParamFun(param: WXPayResultEvent) {
        // errCode 0 is success, -1 is an error and -2 is a user cancel; any other code is ignored.
        when (param.errCode) {
            0 -> {
                //请求成功
                payTypePopup.dismiss()
                showLoading()
                viewModel.getRedPay(
                    MainRepository.assembleRequestBody(
                        GetRedPayReq(
                            redPacketId,
                            paymentChannel
                        )
                    )
                )
            }
            -1 -> {
                ToastUtils.showShort("支付错误：${param.errCode}")
            }
            -2 -> {
                ToastUtils.showShort("您取消了支付")
            }
        }
    }

    companion object {
        var needShowUserAvaterSize = 32
    }
}
