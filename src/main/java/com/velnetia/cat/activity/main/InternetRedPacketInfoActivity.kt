/*
 * Shows a banner ad while the user waits to claim a red packet, then claims it once a five-second
 * countdown ends. initData reads the packet details from the intent and asks the view model for ad
 * info. That reply stores checkCode and loads the banner. The ad showing, failing to render or
 * failing to load starts the countdown, and its onFinish sends the ReceiveReq. The claim reply
 * opens a result pop-up. A later respLook reply opens ADVideoActivity, and a fully watched video
 * leads to LookEnd and doubleReceive. Until countDownTimeFinish is set, every exit attempt pauses
 * the countdown and opens a fail pop-up instead of closing.
 */
package com.velnetia.cat.activity.main

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.FilterWord
import com.bytedance.sdk.openadsdk.PersonalizationPrompt
import com.bytedance.sdk.openadsdk.TTAdConstant
import com.bytedance.sdk.openadsdk.TTAdDislike
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAppDownloadListener
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.lxj.xpopup.XPopup
import com.velnetia.cat.R
import com.velnetia.cat.base.BaseActivity
import com.velnetia.cat.config.TTAdManagerHolder
import com.velnetia.cat.config.TouTiaoADConfig
import com.velnetia.cat.model.bean.req.DoubleReceiveReq
import com.velnetia.cat.model.bean.req.LookEndReq
import com.velnetia.cat.model.bean.req.ReceiveReq
import com.velnetia.cat.model.repository.MainRepository
import com.velnetia.cat.popup.GetDoubleRedpacketResultPopup
import com.velnetia.cat.popup.GetRedpacketFailPopup
import com.velnetia.cat.popup.GetRedpacketResultPopup
import com.velnetia.cat.popup.NetworkErrorPopup
import com.velnetia.cat.view.DislikeDialog
import com.velnetia.cat.viewmodel.main.MainViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import com.velnetia.cat.utils.CustomCountDownTimer

/**
 * The BaseActivity hooks share state through fields. initData relies on initView having run first,
 * because it passes the lateinit activity to the ad SDK.
 */
class InternetRedPacketInfoActivity : BaseActivity<MainViewModel>() {
    lateinit var mTTAdNative:TTAdNative
    lateinit var activity : Activity
    /**
     * Makes the download-active log appear only once per screen, however many progress callbacks
     * arrive.
     */
    private var mHasShowDownloadActive:Boolean = false
    /**
     * Read from the intent in initData, defaulting to 0 when the extra is absent. It is sent in
     * ReceiveReq and returned in the result intent.
     */
    var userId:Long = 0
    var redPackId:Long = 0
    /**
     * This initial value is always replaced in initData, either by the intent extra or, when that
     * is null or empty, by the "city" entry in the userAuthInfo preferences.
     */
    var city = "长沙"
    var latitude:Double = 0.0
    var longitude:Double = 0.0
    var adId:Long = 0
    /**
     * Only passed on to the double-reward pop-up; nothing else here reads it.
     */
    var lookAdvertisingTime = 0L
    /**
     * Set just before render. onRenderFail logs the milliseconds elapsed since then.
     */
    var startTime:Long = 0
    //定时器(观看广告)-----------------------------------------------------
    var countDownTimeFinish:Boolean = false
    /**
     * Both respReadyReceive and respGetRedAdvertising write this, so whichever reply arrives last
     * supplies the value sent in ReceiveReq.
     */
    var checkCode = 0L
    /**
     * Comes from the claim reply. The doubled pop-up shows it times two, so 0.5 becomes 1.0.
     */
    var amount = 0.0
    /**
     * Required: initData reads it with !!, so an intent without "markerId" throws
     * NullPointerException.
     */
    var markerId:String = ""
    var isCashRedPacket = false
    //------------------------------------------------------------------------
    lateinit var mTTAdDislike : TTAdDislike
    /**
     * Holds the first loaded ad so that onDestroy can destroy it. It stays null when no ad loads.
     */
    var mTTAd: TTNativeExpressAd? = null
    override fun layoutId(): Int {
        return R.layout.activity_internet_redpacket_info
    }
    var userAuthInfoSP = SPUtils.getInstance("userAuthInfo")
    var picture = ""
    var name = ""
    /**
     * Comes from the claim reply and is sent in DoubleReceiveReq. It is still 0 if the double flow
     * completes before any claim reply.
     */
    var receiveId = 0L

    override fun initView(savedInstanceState: Bundle?) {
        activity = this
        // Locks the screen to portrait.
        ScreenUtils.setPortrait(activity)
        val layout = findViewById<View>(R.id.layout_action_bar)
        setStatusBar(layout)
        val titleMessage = findViewById<TextView>(R.id.txt_title)
        titleMessage.text = getString(R.string.get_redpacket)
        findViewById<ImageView>(R.id.img_back).setOnClickListener {
            // The toolbar back button takes the same path as the hardware back key, including the
            // fail pop-up while the countdown runs.
            finishActivity(false)
        }
        //4.设置等待时的动效
        Glide.with(findViewById<ImageView>(R.id.img_wait)).asGif().load(R.mipmap.ic_catgif).into(
            findViewById(R.id.img_wait))
        //5.设置广告遮盖样式动效
        Glide.with(findViewById<ImageView>(R.id.img_container_wait)).asGif().load(R.mipmap.loading2).into(
            findViewById(R.id.img_container_wait)
        )
        //------------------------------------------------------------------------
        var progressTime = 0
        // Runs 5000 ms with 1000 ms ticks and is started only from the ad callbacks. progressTime
        // is captured, not reset, so it keeps counting across a pause and resume.
        watchADCountDownTimer = object : CustomCountDownTimer(5000, 1000) {
            override fun onFinish() {
                // Set before the claim request so that any exit from here on closes the screen
                // with a result instead of opening the fail pop-up.
                countDownTimeFinish = true
                viewModel.receive(
                    MainRepository.assembleRequestBody(
                        ReceiveReq(
                            userId,
                            redPackId,
                            city,
                            latitude,
                            longitude,
                            checkCode
                        )
                    )
                )
                watchADCountDownTimer.cancel()
            }
            override fun onTick(millisUntilFinished: Long) {
                // Incremented before the when, so the first tick shows the 20 image and five ticks
                // reach 100. Any value that matches no branch leaves the image unchanged.
                progressTime += 20
                when(progressTime){
                    0->{
                        findViewById<ImageView>(R.id.pb_wait).setImageResource(R.mipmap.ic_wait_redpacket_progress0)
                    }
                    20->{
                        findViewById<ImageView>(R.id.pb_wait).setImageResource(R.mipmap.ic_wait_redpacket_progress_20)
                    }
                    40->{
                        findViewById<ImageView>(R.id.pb_wait).setImageResource(R.mipmap.ic_wait_redpacket_progress_40)
                    }
                    60->{
                        findViewById<ImageView>(R.id.pb_wait).setImageResource(R.mipmap.ic_wait_redpacket_progress_60)
                    }
                    80->{
                        findViewById<ImageView>(R.id.pb_wait).setImageResource(R.mipmap.ic_wait_redpacket_progress_80)
                    }
                    100->{
                        findViewById<ImageView>(R.id.pb_wait).setImageResource(R.mipmap.ic_wait_redpacket_progress_100)
                    }
                }
            }
        }
    }

    override fun initData() {
        userId = intent.getLongExtra("userId", 0)
        redPackId = intent.getLongExtra("redPackId", 0)
        // A missing extra becomes an empty string, which the next check then replaces from
        // preferences.
        city = intent.getStringExtra("city") ?: ""
        if(city.isNullOrEmpty()){
            city = userAuthInfoSP.getString("city")
        }
        latitude = intent.getDoubleExtra("latitude", 0.0)
        longitude = intent.getDoubleExtra("longitude", 0.0)
        adId = intent.getLongExtra("adId", 0)
        lookAdvertisingTime = intent.getLongExtra("lookAdvertisingTime", 0)
        markerId = intent.getStringExtra("markerId")!!
        isCashRedPacket = intent.getBooleanExtra("isCashRedPacket",false)
        // Starts the chain: the reply arrives in respGetRedAdvertising, which loads the banner.
        viewModel.getRedAdvertising(adId)
        mTTAdNative = TTAdManagerHolder.get().createAdNative(activity)
        // Uses the activity set in initView, so initData depends on initView running first.
        TTAdManagerHolder.get().requestPermissionIfNecessary(activity)
    }
    override fun startObserve() {
        super.startObserve()
        // Any non-null exception logs through onError and shows a network-error pop-up that
        // neither back nor an outside tap can dismiss.
        viewModel.mException.observe(this) {
            if (it != null) {
                onError(it)
                XPopup.Builder(activity)
                    .dismissOnTouchOutside(false)
                    .dismissOnBackPressed(false)
                    .asCustom(NetworkErrorPopup(this,false,true))
                    .show()
            }
        }
        viewModel.apply {
            respReadyReceive.observe(this@InternetRedPacketInfoActivity){
                checkCode = it.code
            }
            respGetRedAdvertising.observe(this@InternetRedPacketInfoActivity){
                checkCode = it.code
                // Both "Baidu" and "Pangolin" load the same banner slot at 300x250 dp. Any other
                // channel value loads no ad, so no ad callback starts the countdown.
                when(it.channle){
                    "Baidu"->{
                        loadExpressAd(TouTiaoADConfig.mTouTiaoBannerAdCodeId, 300, 250)
                    }
                    "Pangolin"->{
                        loadExpressAd(TouTiaoADConfig.mTouTiaoBannerAdCodeId, 300, 250)
                    }
                }
            }
            respReceive.observe(this@InternetRedPacketInfoActivity){
                // Clears the loading indicator once the claim reply arrives.
                dismissLoading()
                amount = it.amount
                this@InternetRedPacketInfoActivity.receiveId = it.receiveId
                val isDouble = it.isDouble
                //是否弹出双倍红包弹窗
                picture = it.picture
                name = it.name
                // isDouble picks the pop-up. The double version also gets the view model and
                // lookAdvertisingTime. The plain version passes false as its third argument, while
                // the doubled result after LookEnd passes true.
                if(isDouble){
                    XPopup.Builder(activity)
                        .dismissOnBackPressed(false)
                        .dismissOnTouchOutside(false)
                        .asCustom(GetDoubleRedpacketResultPopup(activity,amount,viewModel,lookAdvertisingTime,markerId,redPackId, picture, name, isCashRedPacket)).show()
                }
                else{
                    XPopup.Builder(activity)
                        .dismissOnBackPressed(false)
                        .dismissOnTouchOutside(false)
                        .asCustom(GetRedpacketResultPopup(activity,amount,false,markerId,redPackId, picture, name, isCashRedPacket)).show()
                }
            }
            // On code 200 it stores lookId and opens ADVideoActivity for a result under
            // showFullVideoADRequestCode; onActivityResult handles the reply.
            respLook.observe(this@InternetRedPacketInfoActivity){  response->
                if(response.code==200){
                    lookId = response.id
                    val intent = Intent(
                        activity,
                        ADVideoActivity::class.java
                    )
                    intent.putExtra("lookId",lookId)
                    ActivityUtils.startActivityForResult(
                        activity,
                        intent,
                        TouTiaoADConfig.showFullVideoADRequestCode
                    )
                }
                else{
                    // Any other code shows the message in red on the wait text and as a toast.
                    findViewById<TextView>(R.id.txt_wait).text = response.msg
                    findViewById<TextView>(R.id.txt_wait).setTextColor(ContextCompat.
                    getColor(activity, R.color.color_orange_red))
                    ToastUtils.showLong("${response.msg}")
                    // Waits two seconds so the message can be read before leaving. finishActivity
                    // still checks countDownTimeFinish, so if the countdown has not finished, this
                    // opens the fail pop-up instead of closing.
                    GlobalScope.launch(Dispatchers.IO) {
                        delay(2000L)
                        finishActivity(false)
                    }
                }
            }
            respLookEnd.observe(this@InternetRedPacketInfoActivity){ response->
                if(response.code==200){
                    // Shows the doubled amount first and then sends doubleReceive with the stored
                    // receiveId. A failed doubleReceive only produces a toast, so the pop-up is
                    // already showing.
                    XPopup.Builder(activity)
                        .dismissOnBackPressed(false)
                        .dismissOnTouchOutside(false)
                        .asCustom(GetRedpacketResultPopup(activity,amount*2,true,markerId,redPackId, picture, name, isCashRedPacket)).show()
                    viewModel.doubleReceive(MainRepository.assembleRequestBody(DoubleReceiveReq(receiveId)))
                }
                else{
                    ToastUtils.showShort(response.msg)
                }
            }
            respDoubleReceive.observe(this@InternetRedPacketInfoActivity){ response->
                if(response.code != 200){
                    ToastUtils.showShort(response.msg)
                }
            }
            // Sets countDownTimeFinish first, so that the delayed finishActivity two seconds later
            // closes the screen with a result instead of opening the fail pop-up.
            errorMsg.observe(this@InternetRedPacketInfoActivity){
                if(it!=null){
                    findViewById<TextView>(R.id.txt_wait).text = it
                    findViewById<TextView>(R.id.txt_wait).setTextColor(ContextCompat.getColor(activity, R.color.color_orange_red))
                    ToastUtils.showLong("$it")
                    countDownTimeFinish = true
                    GlobalScope.launch(Dispatchers.IO) {
                        delay(2000L)
                        finishActivity(false)
                    }
                }
            }
        }
    }

    /**
     * Has two outcomes. While the countdown runs, it pauses the timer and hands that same timer to
     * the fail pop-up. Otherwise it cancels the timer and returns getRedParketResultCode with the
     * packet ids.
     */
    fun finishActivity(gotRedPacket: Boolean) {
        if (!countDownTimeFinish) {
            watchADCountDownTimer.pause()
            XPopup.Builder(activity)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .asCustom(GetRedpacketFailPopup(activity, watchADCountDownTimer)).show()
        }
        else{
            watchADCountDownTimer.cancel()
            val intent = Intent()
            intent.putExtra("gotRedPacket", gotRedPacket)
            intent.putExtra("redPackId", redPackId)
            intent.putExtra("markerId", markerId)
            // Always true in this branch, since the branch is only reached when the flag is set.
            intent.putExtra("countDownTimeFinish", countDownTimeFinish)
            setResult(
                TouTiaoADConfig.getRedParketResultCode,
                intent
            )
            activity.finish()
        }
    }

    /**
     * Consumes the back key so that it goes through finishActivity. Other keys return false
     * without calling super.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
         finishActivity(false)
            return true
        }
        return false
    }

    /**
     * 加载个性化横幅广告
     * @param codeId 广告位ID
     * @param expressViewWidth 广告view的预期宽度，单位dp
     * @param expressViewHeight 广告view的预期高度，单位dp
     */
    private fun loadExpressAd(codeId: String?, expressViewWidth: Int, expressViewHeight: Int) {
        //step4:创建广告请求参数AdSlot,具体参数含义参考文档
        val adSlot = AdSlot.Builder()
            .setCodeId(codeId)
            .setSupportDeepLink(true)
            .setAdCount(3) //请求广告数量为1到3条
            .setExpressViewAcceptedSize(expressViewWidth.toFloat(), expressViewHeight.toFloat()) //期望模板广告view的size,单位dp
            .build()
        //step5:请求广告，调用个性化横幅广告异步请求接口
        mTTAdNative.loadBannerExpressAd(adSlot, object : TTAdNative.NativeExpressAdListener {
            // If the banner fails to load, the countdown still starts so the packet can be
            // claimed. The overlay image changes to the failure picture.
            override fun onError(code: Int, message: String) {
                LogUtils.e("load error : $code, $message")
                if(!countDownTimeFinish){
                    watchADCountDownTimer.start()
                }
                Glide.with(findViewById<ImageView>(R.id.img_container_wait)).load(R.mipmap.ic_redpacket_fail).into(findViewById(R.id.img_container_wait))
            }

            // Up to three ads are requested, but only the first is used. An empty list returns
            // without starting the countdown.
            override fun onNativeExpressAdLoad(ads: List<TTNativeExpressAd>) {
                if (ads.isEmpty()) {
                    return
                }
                mTTAd = ads[0]
                // Sets a 10-second carousel interval; the SDK does no carousel when this is not
                // called.
                mTTAd!!.slideIntervalTime = 10 * 1000 //设置轮播间隔 ms 不调用则不进行轮播展示
                bindAdListener(mTTAd!!)
                startTime = System.currentTimeMillis()
                mTTAd!!.render() //调用render开始渲染广告

            }
        })
    }

    /**
     * Connects the show, click and render callbacks, the default dislike handling, and, only for
     * download-type ads, the download-progress logging.
     */
    private fun bindAdListener(ad: TTNativeExpressAd) {
        ad.setExpressInteractionListener(object : TTNativeExpressAd.ExpressAdInteractionListener {
            override fun onAdClicked(view: View, type: Int) {
                LogUtils.e("广告被点击")
            }

            // The countdown starts when the ad is displayed, so the five-second wait is counted
            // from that moment. It does not start once the countdown has already finished.
            override fun onAdShow(view: View, type: Int) {
                LogUtils.e("广告展示")
                if(!countDownTimeFinish) {
                    watchADCountDownTimer.start()
                }
            }

            // A render failure acts like a load error: it starts the countdown and shows the
            // failure image.
            override fun onRenderFail(view: View, msg: String, code: Int) {
                Log.e(
                    "ExpressView",
                    "render fail:" + (System.currentTimeMillis() - startTime)
                )
                LogUtils.e("$msg code:$code")
                if(!countDownTimeFinish){
                    watchADCountDownTimer.start()
                }
                Glide.with(findViewById<ImageView>(R.id.img_container_wait)).load(R.mipmap.ic_redpacket_fail).into(findViewById(R.id.img_container_wait))
            }

            // Clears the container before adding the rendered view, so a re-render replaces the
            // old view instead of stacking.
            override fun onRenderSuccess(view: View, width: Float, height: Float) {
                findViewById<FrameLayout>(R.id.banner_container).removeAllViews()
                findViewById<FrameLayout>(R.id.banner_container).addView(view)
            }
        })
        //dislike设置
        bindDislike(ad, false)
        // Only ads of the download interaction type get the download listener.
        if (ad.interactionType != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return
        }
        ad.setDownloadListener(object : TTAppDownloadListener {
            override fun onIdle() {
                LogUtils.e("点击开始下载")
            }

            override fun onDownloadActive(totalBytes: Long, currBytes: Long, fileName: String?, appName: String?) {
                if (!mHasShowDownloadActive) {
                    mHasShowDownloadActive = true
                    LogUtils.e("下载中，点击暂停")
                }
            }

            override fun onDownloadPaused(totalBytes: Long, currBytes: Long, fileName: String?, appName: String?) {
                LogUtils.e("下载暂停，点击继续")
            }

            override fun onDownloadFailed(totalBytes: Long, currBytes: Long, fileName: String?, appName: String?) {
                LogUtils.e("下载失败，点击重新下载")
            }

            override fun onInstalled(fileName: String?, appName: String?) {
                LogUtils.e("安装完成，点击图片打开")
            }

            override fun onDownloadFinished(totalBytes: Long, fileName: String?, appName: String?) {
                LogUtils.e("点击安装")
            }
        })
    }

    /**
     * With customStyle true, it attaches a DislikeDialog, but only when the ad has filter words.
     * Otherwise it falls back to the SDK's default dislike callback.
     */
    private fun bindDislike(ad: TTNativeExpressAd, customStyle: Boolean) {
        if (customStyle) {
            val dislikeInfo = ad.dislikeInfo
            if (dislikeInfo?.filterWords == null || dislikeInfo.filterWords.isEmpty()) {
                return
            }
            val dislikeDialog = DislikeDialog(this, dislikeInfo)
            dislikeDialog.setOnDislikeItemClick(object : DislikeDialog.OnDislikeItemClick {
                override fun onItemClick(filterWord:FilterWord) {
                }
            })
            dislikeDialog.setOnPersonalizationPromptClick (object : DislikeDialog.OnPersonalizationPromptClick {
                override fun onClick(promptInfo:PersonalizationPrompt) {
                }
            })
            ad.setDislikeDialog(dislikeDialog)
            return
        }
        //使用默认模板中默认dislike弹出样式
        ad.setDislikeCallback(activity, object : TTAdDislike.DislikeInteractionCallback {
            override fun onShow() {
            }

            override fun onSelected(position:Int, value:String?, enforce:Boolean ) {
            }

            override fun onCancel() {
                LogUtils.e("点击取消 ")
            }
        })
    }

    /**
     * Releases the loaded ad, if any, along with the countdown.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (mTTAd != null) {
            mTTAd!!.destroy()
        }
        // The timer is cancelled here so that it does not outlive this screen.
        watchADCountDownTimer.cancel()
    }
    /**
     * Set from the respLook reply and sent to ADVideoActivity. onActivityResult reads lookId back
     * from the result data, not from this field.
     */
    var lookId:String = ""
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Acts only when both the request code and the video result code match; any other result
        // is ignored.
        if (requestCode == TouTiaoADConfig.showFullVideoADRequestCode && resultCode == TouTiaoADConfig.mWatchFullVideoResultCode) {
            // data is dereferenced with !!, so a matching result with no intent throws.
            val mVideoComplete = data!!.getBooleanExtra("mVideoComplete", false)
            LogUtils.e("用户查看视频广告:广告是否全部播放完成:$mVideoComplete")
            val lookId = data.getStringExtra("lookId")
            // A fully watched video sends LookEnd, and respLookEnd then shows the doubled amount.
            if(mVideoComplete){
                viewModel.LookEnd(MainRepository.assembleRequestBody(LookEndReq(lookId!!,true)))
            }
            else{
                // An unfinished video closes the screen directly with gotRedPacket false and
                // countDownTimeFinish true. This bypasses finishActivity, so no fail pop-up
                // appears, and onDestroy cancels the timer.
                ToastUtils.showShort("视频广告未查看完成，双倍红包未获得")
                val intent = Intent()
                intent.putExtra("gotRedPacket", false)
                intent.putExtra("redPackId", redPackId)
                intent.putExtra("markerId", markerId)
                intent.putExtra("countDownTimeFinish", true)
                activity.setResult(
                    TouTiaoADConfig.getRedParketResultCode,
                    intent
                )
                activity.finish()
            }
        }
    }
    /**
     * Each screen holds its own timer, set in initView. The pop-up built in finishActivity is
     * handed this same timer, and onDestroy cancels it.
     */
    lateinit var watchADCountDownTimer: CustomCountDownTimer
}
