/*
 * Runs a paid ad screen for a red packet: it loads the ad by adId, shows its images in a looping
 * banner over a blurred background, runs a ten-second wait, and then claims the packet. The path
 * goes from initData to getRedAdvertising, then to the respGetRedAdvertising observer, which fills
 * the banner and loads the first background. That first load starts watchADCountDownTimer, whose
 * onFinish sends receive. respReceive then shows a result popup, and the double path goes through
 * respLook, ADVideoActivity, onActivityResult, LookEnd and doubleReceive. countDownTimeFinish
 * decides whether leaving returns a result or shows a fail popup, and checkCode, amount and
 * receiveId carry server values between steps.
 */
package com.velnetia.cat.activity.main

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.CountDownTimer
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.palette.graphics.Palette
import androidx.viewpager2.widget.ViewPager2

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.lxj.xpopup.XPopup
import com.zhpan.bannerview.BannerViewPager
import com.velnetia.cat.R
import com.velnetia.cat.adapter.main.ADBannerAdapter
import com.velnetia.cat.base.BaseActivity
import com.velnetia.cat.config.LittleStory
import com.velnetia.cat.config.TouTiaoADConfig
import com.velnetia.cat.model.bean.req.DoubleReceiveReq
import com.velnetia.cat.model.bean.req.LookEndReq
import com.velnetia.cat.model.bean.req.ReceiveReq
import com.velnetia.cat.model.repository.MainRepository
import com.velnetia.cat.popup.BigImageViewerPopup
import com.velnetia.cat.popup.GetDoubleRedpacketResultPopup
import com.velnetia.cat.popup.GetRedpacketFailPopup
import com.velnetia.cat.popup.GetRedpacketResultPopup
import com.velnetia.cat.popup.NetworkErrorPopup
import com.velnetia.cat.viewmodel.main.MainViewModel

import kotlinx.android.synthetic.main.activity_cash_redpacket_info.*

import kotlin.random.Random

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import com.velnetia.cat.utils.CustomCountDownTimer

/**
 * Screen state is split: the fields up to markerId come from the launching Intent or from server
 * replies, and the flags below drive how finishActivity ends the screen.
 */
class CashRedPacketInfoActivity : BaseActivity<MainViewModel>() {
    lateinit var activity: Activity

    lateinit var mViewPagerAD: BannerViewPager<String, ADBannerAdapter.PhotoViewHolder>

    var userId: Long = 0L
    var redPackId: Long = 0L
    /**
     * Only a default: initData always overwrites it, with the Intent value or the saved "city"
     * preference.
     */
    var city = "长沙"
    var picture = ""
    var name = ""
    var latitude: Double = 0.0
    var longitude: Double = 0.0
    var adId: Long = 0L
    var lookId: String = ""
    /**
     * amount and receiveId are set by respReceive and reused later, amount for the doubled popup
     * and receiveId for the doubleReceive request.
     */
    var amount: Double = 0.0
    var receiveId: Long = 0L
    var markerId: String = ""
    /**
     * Read from the Intent and only passed on to GetDoubleRedpacketResultPopup.
     */
    var lookAdvertisingTime: Long = 0L

    /**
     * Each screen holds its own timer; the popups it shows are handed it to pause and resume it.
     */
    lateinit var watchADCountDownTimer: CustomCountDownTimer

    companion object {
        /**
         * Kept in the companion object, so it is shared by every instance and outlives this
         * screen; while true, finishActivity always reports gotRedPacket = true.
         */
        var clickGetBtn: Boolean = false //用户有没有点击“我要”按钮
    }

    var countDownTimeFinish = false //倒计时结束没结束
    var isCashRedPacket = false
    /**
     * Server token sent with the receive request; both respReadyReceive and respGetRedAdvertising
     * overwrite it, and the later reply wins.
     */
    var checkCode: Long = 0L

    var userAuthInfoSP: SPUtils = SPUtils.getInstance("userAuthInfo")
    /**
     * Length of the wait countdown in milliseconds: 10 000 ms at a 1000 ms tick.
     */
    var waitAnimationTime: Long = 1000 * 10
    var storyRandom: Int = 0
    var showNetworkAd = false

    override fun layoutId(): Int = R.layout.activity_cash_redpacket_info

    override fun initView(savedInstanceState: Bundle?) {
        activity = this
        BarUtils.addMarginTopEqualStatusBarHeight(cl_title)
        cl_title.setOnClickListener {
            finishActivity(false)
        }
        img_back.setOnClickListener {
            finishActivity(false)
        }

        mViewPagerAD = findViewById(R.id.banner_view_ad)
        showLoading()
        // Watchdog: after 20 s, if the loading dialog is still up (the first background never
        // arrived) and showNetworkAd is false, it hides the dialog, waits 3 s more, shows a toast
        // and closes the screen without a result.
        object : CountDownTimer(1000 * 20, 1000) {
            override fun onTick(millisUntilFinished: Long) {}
            override fun onFinish() {
                if (!showNetworkAd && loadingDialog.isShow) {
                    loadingDialog.dismiss()
                    GlobalScope.launch(Dispatchers.Main) {
                        delay(3000)
                        ToastUtils.showLong("广告加载失败")
                        activity.finish()
                    }
                }
            }
        }.start()

        var progressTime = 0
        // The wait countdown. It is built here but started only when the first background bitmap
        // is ready, so the wait never begins before the ad is on screen.
        watchADCountDownTimer = object : CustomCountDownTimer(
            waitAnimationTime,
            1000,
        ) {
            override fun onTick(millisUntilFinished: Long) {
                // One random index per tick, used for whichever story list is shown on that tick;
                // all three lists are indexed with it, so they are assumed to be at least as long
                // as the first.
                storyRandom = Random.nextInt(
                    LittleStory.cashRedPacketInfoStory1.size - 1
                )

                // Counts ticks, not milliseconds: the text changes on the 1st, 4th and 10th tick,
                // roughly at 1 s, 4 s and 10 s into the wait.
                progressTime++

                when (progressTime) {
                    1 -> {
                        txt_wait.text = LittleStory.cashRedPacketInfoStory1[storyRandom]
                    }
                    4 -> {
                        txt_wait.text = LittleStory.cashRedPacketInfoStory2[storyRandom]
                    }
                    10 -> {
                        txt_wait.text = LittleStory.cashRedPacketInfoStory3[storyRandom]
                    }
                }
            }

            override fun onFinish() {
                // Set before the request so that a back press from now on returns a result instead
                // of the fail popup.
                countDownTimeFinish = true

                viewModel.receive(
                    MainRepository.assembleRequestBody(
                        ReceiveReq(
                            userId = userId,
                            redPackId = redPackId,
                            city = city,
                            lat = latitude,
                            lon = longitude,
                            checkCode = checkCode
                        )
                    )
                )

                watchADCountDownTimer.cancel()
            }
        }
    }

    /**
     * Reads the launch extras and then asks for the ad; markerId must be present, because the !!
     * throws on a missing extra.
     */
    override fun initData() {
        this.userId = intent.getLongExtra("userId", 0L)
        this.redPackId = intent.getLongExtra("redPackId", 0L)
        this.city = intent.getStringExtra("city") ?: ""
        // An empty or absent city extra falls back to the city saved in the "userAuthInfo"
        // preferences.
        if (this.city.isNullOrEmpty()) {
            this.city = userAuthInfoSP.getString("city")
        }
        this.latitude = intent.getDoubleExtra("latitude", 0.0)
        this.longitude = intent.getDoubleExtra("longitude", 0.0)
        this.adId = intent.getLongExtra("adId", 0L)
        this.lookAdvertisingTime = intent.getLongExtra("lookAdvertisingTime", 0L)
        this.markerId = intent.getStringExtra("markerId")!!
        this.isCashRedPacket = intent.getBooleanExtra("isCashRedPacket", false)
        // The reply arrives through respGetRedAdvertising, which drives the rest of the screen.
        viewModel.getRedAdvertising(adId)
    }

    override fun startObserve() {
        super.startObserve()

        viewModel.apply {
            // Any exception from the view model ends with a network error popup that neither back
            // nor an outside touch can dismiss.
            mException.observe(this@CashRedPacketInfoActivity) {
                it?.let {
                    dismissLoading()
                    onError(it)
                    XPopup.Builder(activity).dismissOnTouchOutside(false)
                        .dismissOnBackPressed(false).asCustom(NetworkErrorPopup(this@CashRedPacketInfoActivity, false, true)).show()
                }
            }

            respReadyReceive.observe(this@CashRedPacketInfoActivity) {
                checkCode = it.code
            }

            respGetRedAdvertising.observe(this@CashRedPacketInfoActivity) {
                val adContent = it.content
                // linkUrl arrives as a bracketed, quoted list in one string; stripping the
                // brackets and quotes and splitting on commas turns it into URLs, e.g. ["a","b"]
                // becomes a,b and then [a, b].
                val listImg =
                    it.linkUrl.replace("[", "")
                        .replace("]", "")
                        .replace("\"", "")
                        .split(",")
                val userName = it.name
                val userAvatar = it.picture

                checkCode = it.code

                txt_user_name.text = userName
                txt_ad_content.text = adContent

                Glide.with(img_user_avatar).load(userAvatar).placeholder(R.mipmap.ic_avater)
                    .into(img_user_avatar)

                startImageBanner(listImg, adContent, userName, userAvatar)
                // Only the first image is loaded with true, so this load alone dismisses the
                // loading dialog and starts the countdown.
                setBackgroundBitmap(listImg[0], true)
            }

            respReceive.observe(this@CashRedPacketInfoActivity) {
                dismissLoading()

                // Stores the claim reply for the later double step: receiveId identifies this
                // claim in doubleReceive.
                amount = it.amount
                receiveId = it.receiveId
                picture = it.picture
                name = it.name
                // For a double-eligible packet, the popup gets the view model so it can start the
                // double flow; otherwise a plain single-amount result popup is shown.
                if (it.isDouble) {
                    XPopup.Builder(activity).dismissOnBackPressed(false)
                        .dismissOnTouchOutside(false)
                        .asCustom(
                            GetDoubleRedpacketResultPopup(
                                activity = activity,
                                amount = amount,
                                viewModel = viewModel,
                                lookAdvertisingTime = lookAdvertisingTime,
                                markerId = markerId,
                                redPackId = redPackId,
                                picture = picture,
                                name = name,
                                isCashRedPacket = isCashRedPacket
                            )
                        )
                        .show()
                } else {
                    XPopup.Builder(activity).dismissOnBackPressed(false)
                        .dismissOnTouchOutside(false)
                        .asCustom(
                            GetRedpacketResultPopup(
                                activity = activity,
                                amount = amount,
                                isDouble = false,
                                markerId = markerId,
                                redPackId = redPackId,
                                picture = picture,
                                name = name,
                                isCashRedPacket = isCashRedPacket
                            )
                        )
                        .show()
                }
            }

            respLook.observe(this@CashRedPacketInfoActivity) {
                // Success opens ADVideoActivity with the look id; its result comes back in
                // onActivityResult under the same request code.
                if (it.code == 200) {
                    lookId = it.id
                    val intent = Intent(activity, ADVideoActivity::class.java)
                    intent.putExtra("lookId", lookId)
                    ActivityUtils.startActivityForResult(
                        activity,
                        intent,
                        TouTiaoADConfig.showFullVideoADRequestCode
                    )
                } else {
                    txt_wait.text = it.msg
                    txt_wait.setTextColor(
                        ContextCompat.getColor(
                            activity,
                            R.color.color_orange_red
                        )
                    )

                    ToastUtils.showLong(it.msg.toString())

                    // Waits 2 s so the message can be read, then leaves through finishActivity,
                    // which still shows the fail popup if the countdown has not finished.
                    GlobalScope.launch(Dispatchers.IO) {
                        delay(2000)
                        finishActivity(false)
                    }
                }
            }

            respLookEnd.observe(this@CashRedPacketInfoActivity) {
                if (it.code == 200) {
                    // The popup shows twice the stored amount, e.g. 0.5 becomes 1.0, before the
                    // server confirms the double.
                    XPopup.Builder(activity).dismissOnBackPressed(false).dismissOnTouchOutside(false)
                        .asCustom(
                            GetRedpacketResultPopup(
                                activity = activity,
                                amount = amount * 2,
                                isDouble = true,
                                markerId = markerId,
                                redPackId = redPackId,
                                picture = picture,
                                name = name,
                                isCashRedPacket = isCashRedPacket
                            )
                        ).show()

                    // The double is recorded against receiveId from the earlier claim; only a
                    // failing reply is surfaced, by respDoubleReceive.
                    viewModel.doubleReceive(
                        MainRepository.assembleRequestBody(
                            DoubleReceiveReq(receiveId)
                        )
                    )
                } else {
                    ToastUtils.showShort(it.msg)
                }
            }

            respDoubleReceive.observe(this@CashRedPacketInfoActivity) {
                if (it.code != 200) {
                    ToastUtils.showShort(it.msg)
                }
            }

            errorMsg.observe(this@CashRedPacketInfoActivity){
                if (it != null) {
                    txt_wait.text = it
                    txt_wait.setTextColor(
                        ContextCompat.getColor(
                            activity,
                            R.color.color_orange_red
                        )
                    )
                    ToastUtils.showLong(it.toString())
                    // Marks the wait as over so the delayed finishActivity returns a result
                    // instead of opening the fail popup.
                    countDownTimeFinish = true

                    GlobalScope.launch(Dispatchers.IO) {
                        delay(2000)
                        finishActivity(false)
                    }
                }
            }
        }
    }

    /**
     * Single exit point for back, title and error paths. After the countdown it returns the result
     * with getRedParketResultCode. Before that, it pauses the timer and shows
     * GetRedpacketFailPopup, which is given the same timer.
     */
    fun finishActivity(gotRedPacket: Boolean) {
        if (countDownTimeFinish) {
            watchADCountDownTimer.cancel()
            val intent = Intent()
            // clickGetBtn overrides the argument, so a click on the claim button always reports
            // the packet as got.
            if (clickGetBtn) {
                intent.putExtra("gotRedPacket", true)
            } else {
                intent.putExtra("gotRedPacket", gotRedPacket)
            }
            intent.putExtra("redPackId", redPackId)
            intent.putExtra("markerId", markerId)
            // Always true here, because this branch only runs once countDownTimeFinish is set.
            intent.putExtra("countDownTimeFinish", countDownTimeFinish)
            intent.putExtra("amount", amount)
            setResult(TouTiaoADConfig.getRedParketResultCode, intent)
            activity.finish()
        } else {
            watchADCountDownTimer.pause()
            XPopup.Builder(activity).dismissOnBackPressed(false)
                .dismissOnTouchOutside(false).asCustom(GetRedpacketFailPopup(activity, watchADCountDownTimer)).show()
        }
    }

    /**
     * The reward video's result: a completed video reports LookEnd, whose success shows the
     * doubled popup and requests doubleReceive; otherwise the screen returns without doubling.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == TouTiaoADConfig.showFullVideoADRequestCode && resultCode == TouTiaoADConfig.mWatchFullVideoResultCode) {
            // A matching result code is expected to carry data, because the !! throws on a null
            // Intent.
            if (data!!.getBooleanExtra("mVideoComplete", false)) {
                // The look id is taken from the returned Intent, not from the lookId field, and
                // the second argument marks the video as watched.
                viewModel.LookEnd(MainRepository.assembleRequestBody(LookEndReq(data.getStringExtra("lookId")!!, true)))
            } else {
                ToastUtils.showShort("视频广告未查看完成，双倍红包未获得")
                finishActivity(false)
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back is consumed and routed through finishActivity, so the system never closes the
        // screen directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishActivity(false)
            return true
        }
        // Other keys return false without calling super, so no default key handling runs for them.
        return false
    }

    //这个在联网获取到数据以后再出现
    fun startImageBanner(listImg: List<String>, adContent: String, userName: String, userAvatar: String) {
        // Autoplays and loops every 5 s with a 2 s slide; the lifecycle registry ties playback to
        // this screen's lifecycle.
        mViewPagerAD.setAutoPlay(true).setCanLoop(true)
            .setInterval(5000).setScrollDuration(2000)
            .setLifecycleRegistry(lifecycle)
            .setIndicatorSlideMode(4)
            .setIndicatorSliderColor(resources.getColor(R.color.line), resources.getColor(R.color.color_txt3))
            .setPageMargin(0)
            .setRevealWidth(0)
            .setPageStyle(8)
            .setOffScreenPageLimit(listImg.size)
            .setAdapter(
                ADBannerAdapter(
                    adContent,
                    userName,
                    userAvatar,
                )
            )
            .registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)

                    LogUtils.e("当前页面：${position}")
                    // Later pages recolour the background with false, so paging never restarts the
                    // countdown or touches the loading dialog.
                    setBackgroundBitmap(listImg[position], false)
                }
            })
            .setOnPageClickListener(object : BannerViewPager.OnPageClickListener {
                override fun onPageClick(position: Int) {
                    // The source view for the viewer's open animation is the first view with this
                    // id found in the pager.
                    val imageView: ImageView = mViewPagerAD.findViewById(R.id.img_banner)

                    val popup = BigImageViewerPopup(activity).apply {
                        setSrcView(imageView, position)
                        // The viewer gets the whole list and the clicked position, so it can swipe
                        // through every ad image.
                        setImageUrls(listImg)
                        setXPopupImageLoader(ImageLoader())
                        isShowIndicator(true)
                        isShowSaveButton(false)
                        isInfinite(true)
                    }

                    XPopup.Builder(activity)
                        .asCustom(popup)
                        .show()
                }
            })
            .create(listImg)
    }

    /**
     * Loads imageUrl as a bitmap sized to the screen width by 360 dp, then shows a blurred,
     * bottom-faded copy as the background and sets the status-bar icon mode from its colours. With
     * loadFirstAndStartCountdown true, it also ends loading and starts the wait.
     */
    fun setBackgroundBitmap(imageUrl: String, loadFirstAndStartCountdown: Boolean) {
        Glide.with(img_background)
            .asBitmap()
            .load(imageUrl).override(ScreenUtils.getAppScreenWidth(), SizeUtils.dp2px(360F))
            .into(object : CustomTarget<Bitmap>() {
                override fun onLoadCleared(placeholder: Drawable?) {
                }

                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    // The bitmap is capped at the screen height minus 100 dp before blurring;
                    // taller images are cropped from the top.
                    val maxHeight = SizeUtils.dp2px(100F)
                    val minHeight =
                        ScreenUtils.getAppScreenHeight() - maxHeight

                    var bitmap = resource

                    if (resource.height > minHeight) {
                        bitmap = Bitmap.createBitmap(
                            resource,
                            0,
                            0,
                            resource.width,
                            minHeight
                        )
                    }

                    // fastBlur is given scale 0.1 and radius 5, and handleBitmap then fades the
                    // lower half of the blurred result to transparent.
                    img_background.setImageBitmap(
                        handleBitmap(
                            ImageUtils.fastBlur(
                                bitmap,
                                0.1F,
                                5F
                            )
                        )
                    )

                    // The colour check uses the unblurred, uncropped bitmap.
                    setBackImageAndStatusBarMode(resource)

                    if (loadFirstAndStartCountdown) {
                        dismissLoading()

                        img_wait.visibility = View.VISIBLE
                        watchADCountDownTimer.start()
                        Glide.with(img_wait)
                                .load(R.mipmap.ic_cat_run_gif)
                                .into(object : CustomTarget<Drawable>() {
                                    override fun onLoadCleared(p0: Drawable?) {

                                    }

                                    override fun onResourceReady(
                                            resource: Drawable,
                                            transition: Transition<in Drawable>?
                                    ) {
                                        if (resource is GifDrawable) {
                                            // The running-cat animation plays once instead of
                                            // looping; non-GIF results are ignored.
                                            resource.setLoopCount(1)
                                            img_wait.setImageDrawable(resource)
                                            resource.start()
                                        }
                                    }
                                })
                    }
                }
            })
    }

    private fun setBackImageAndStatusBarMode(resource: Bitmap) {
        // Palette runs in the background and calls back later, so the status bar can change after
        // the image is already shown.
        Palette.from(resource).generate(object : Palette.PaletteAsyncListener {
            override fun onGenerated(palette: Palette?) {
                var swatch = palette!!.vibrantSwatch
                // With no vibrant swatch, the first swatch in the palette's list is used.
                if (swatch == null) {
                    for (swatchTemp in palette.swatches) {
                        swatch = swatchTemp
                        break
                    }
                }
                var colorValue = swatch!!.rgb
                // The colour is darkened before the check, so borderline colours lean toward dark.
                colorValue = changeColor(colorValue)

                // A light colour turns status-bar light mode on (dark icons), and a dark colour turns it off.
                if (isLightColor(colorValue)) {
                    BarUtils.setStatusBarLightMode(baseActivity, true)
                } else {
                    BarUtils.setStatusBarLightMode(baseActivity, false)
                }
            }
        })
    }

    /**
     * Fades the lower half of the bitmap: each row's alpha drops linearly from 255 at the middle
     * to 0 at the bottom, and each pixel keeps its RGB.
     */
    private fun handleBitmap(bitmap: Bitmap): Bitmap {
        val bitmapPix = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(
            bitmapPix,
            0,
            bitmap.width,
            0,
            0,
            bitmap.width,
            bitmap.height
        )
        // With an even height, start - width is the first pixel of the row just above the middle.
        // For height 100, h runs 0..50 over rows 49..99, and row 74 (h = 25) gets alpha (1 -
        // 25/50) × 255 = 127.
        val start = bitmapPix.size / 2
        for (h in 0 until bitmap.height / 2 + 1) {
            for (w in 0 until bitmap.width) {
                val index = start - bitmap.width + h * bitmap.width + w
                // Fully transparent pixels (value 0) are left as they are, so they gain no colour
                // or alpha.
                if (bitmapPix[index] == 0) {
                    continue
                }
                bitmapPix[index] = ((1 - h / (bitmap.height / 2f)) * 0xFF).toInt().shl(24) or (bitmapPix[index] and 0xffffff)
            }
        }
        return Bitmap.createBitmap(
            bitmapPix,
            bitmap.width,
            bitmap.height,
            Bitmap.Config.ARGB_8888
        )
    }

    /**
     * Scales each RGB channel to 80 % and rounds down, e.g. 200 becomes 160; Color.rgb sets alpha
     * to 255, so any input alpha is lost.
     */
    private fun changeColor(color: Int): Int {
        return Color.rgb(
            Math.floor((color shr 16 and 0xff) * 0.8).toInt(),
            Math.floor((color shr 8 and 0xff) * 0.8).toInt(),
            Math.floor((color and 0xff) * 0.8).toInt()
        )
    }

    /**
     * Weighs the channels as 0.299 R + 0.587 G + 0.114 B. A colour is light when that luminance is
     * above 127.5: grey 128 gives 1 − 128/255 ≈ 0.498, so it counts as light, while 127 gives ≈
     * 0.502, so it counts as dark.
     */
    fun isLightColor(color: Int): Boolean {
        return 1.0 - (0.299 * Color.red(color) + 0.587 * Color.green(color)
                + 0.114 * Color.blue(color)) / 255 < 0.5
    }
}
