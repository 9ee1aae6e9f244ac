/*
 * Runs the main map screen: it shows an AMap map centred on the user's fix, puts red-packet
 * markers around that point and keeps on-screen counters for remaining attempts, total and
 * balance. initView wires the buttons and rolling-number views. initData starts the map and its
 * camera listener only when GPS and location are on. startObserve reacts to every view-model
 * LiveData by updating fields, views and popups. A location fix starts a reverse geocode whose
 * city feeds the first home-page request, and HomePageObserver, RefreshCountDownTimer,
 * NumCountDownTimer and GoldAnimationTask get this activity and work on its public fields. Results
 * from the ad-video and red-packet screens come back through onActivityResult, and state that must
 * outlive the screen is kept in two SPUtils stores.
 */
package com.velnetia.cat.activity.main

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.location.Location
import android.os.Bundle
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.CycleInterpolator
import android.view.animation.TranslateAnimation

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer

import cn.jpush.android.api.JPushInterface

import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdate
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.UiSettings
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.Circle
import com.amap.api.maps.model.CircleOptions
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.amap.api.maps.model.animation.ScaleAnimation
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.BusUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.TimeUtils
import com.bumptech.glide.Glide
import com.google.gson.reflect.TypeToken
import com.lxj.xpopup.XPopup
import com.yy.mobile.rollingtextview.CharOrder
import com.yy.mobile.rollingtextview.strategy.Strategy
import com.velnetia.cat.R
import com.velnetia.cat.activity.person.MoneyWithdrawalActivity
import com.velnetia.cat.activity.person.PersonActivity
import com.velnetia.cat.activity.person.ShareInviteCodePopup
import com.velnetia.cat.base.BaseActivity
import com.velnetia.cat.config.Constants
import com.velnetia.cat.config.TouTiaoADConfig
import com.velnetia.cat.event.MainDataEvent
import com.velnetia.cat.model.bean.req.HomePageReq
import com.velnetia.cat.model.bean.req.LookEndReq
import com.velnetia.cat.model.bean.resp.HomePageResp
import com.velnetia.cat.model.repository.MainRepository
import com.velnetia.cat.popup.GPSNotOpenPopup
import com.velnetia.cat.popup.GetNumPopupHint
import com.velnetia.cat.popup.GetNumPopupSucc
import com.velnetia.cat.popup.RedPacketNumNotEnoughPopup
import com.velnetia.cat.popup.UpdateAppPopup
import com.velnetia.cat.utils.GPSLocation
import com.velnetia.cat.utils.LocationMarkerUtils
import com.velnetia.cat.utils.LocationUtils
import com.velnetia.cat.utils.ToastUtils
import com.velnetia.cat.utils.VersionUtils
import com.velnetia.cat.viewmodel.main.MainViewModel

import java.util.Timer

import kotlin.random.Random

import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Implements AMap's location-change and geocode listeners, so fixes and reverse-geocode results
 * arrive directly on this activity.
 */
class MainActivity : BaseActivity<MainViewModel>(), AMap.OnMyLocationChangeListener,
    GeocodeSearch.OnGeocodeSearchListener {
    /**
     * Set to this in initView and used as the context in click lambdas and popups.
     */
    lateinit var activity: Activity
    lateinit var aMap: AMap     //实例化地图控制类
    lateinit var mUiSettings: UiSettings    //实例化地图UI控制类
    lateinit var myLocationStyle: MyLocationStyle   //实例化定位蓝点样式类
    /**
     * Set on every location fix. The camera listener checks isInitialized, so no decoy markers are
     * added before the first fix.
     */
    lateinit var aMapCameraLatLng: LatLng   //地图中的经纬度

    /**
     * Mirrors the server balance from user info, assets and cooling-time responses. It is passed
     * to PersonActivity as an extra.
     */
    var balance = 0.0
    /**
     * Last dayAvailableNumber received from either the red-number or the cooling-time response.
     */
    var getRedPacketOriginalNum = 0
    var getRedPacketWatchAdNum = 0

    /**
     * Stays 0.0 until the first fix. It is the centre for the scope circle, the random marker
     * positions and every home-page request.
     */
    var latitude = 0.0   //最新一次的纬度
    var longitude = 0.0   //最新一次的经度
    /**
     * While true, the next look-number response shows RedPacketNumNotEnoughPopup instead of
     * GetNumPopupHint, and the flag is then reset to false.
     */
    var getlookNumWhenGetRedPacketNumIsNull = false

    /**
     * Built in initView and replayed on every leaderboard click.
     */
    lateinit var leaderboardAnim: TranslateAnimation


    /**
     * MapView needs its lifecycle forwarded by hand, so destroy releases the map after the
     * activity's own teardown.
     */
    override fun onDestroy() {

        super.onDestroy()
        mapview_main.onDestroy()    //销毁地图
    }


    /**
     * Set in onStop to true when the activity list held exactly one activity at that moment.
     */
    var haveOtherActivity = false
    /**
     * Both this flag and haveOtherActivity must be true for onRestart to reload the home-page red
     * packets.
     */
    var appInBackgroundAndRefreshCountDownTimerFinish = false
    //记录用户看视频广告成功返回标志
    var lookNumVideoSucc = false

    /**
     * Runs on every return to the foreground: it refreshes cooling time, user info and the
     * unread-message count, and the map is resumed to match onPause.
     */
    override fun onResume() {
        super.onResume()
        viewModel.getCoolingTime()   //获取冷却时间

        viewModel.getUserInfo()   //获取用户信息
        viewModel.getMessageCount()
        mapview_main.onResume()    //重新绘制加载地图
    }

    override fun onRestart() {
        super.onRestart()
        //判断当App再次到前台时，重新获取地图红包
        if (haveOtherActivity and appInBackgroundAndRefreshCountDownTimerFinish) {
            if (city.isNullOrEmpty()) {
                city = userAuthInfoSP.getString("city")
            }
            viewModel.getHomePage(MainRepository.assembleRequestBody(HomePageReq(city, latitude, longitude)))   //获取主页的红包地址
        }
    }

    override fun onStart() {
        super.onStart()
        // Registration lasts only from onStart to onStop. Because the handler is not sticky,
        // events posted while the screen is stopped never reach noParamFun.
        BusUtils.register(this)
    }

    override fun onStop() {
        super.onStop()
        BusUtils.unregister(this)
        // ActivityUtils' list includes this activity, so a size of 1 means no other activity was
        // open when this one stopped.
        haveOtherActivity = ActivityUtils.getActivityList().size == 1
    }

    override fun onPause() {
        super.onPause()
        mapview_main.onPause()    //暂停地图绘制
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Forwards the map's saved state so mapview_main.onCreate can restore it from the same
        // bundle.
        mapview_main.onSaveInstanceState(outState)   //保存地图当前的状态
    }

    override fun layoutId(): Int {
        return R.layout.activity_main
    }

    /**
     * The map must be created from savedInstanceState before mapview_main.map is read. initAmap
     * and every later aMap use depend on that order.
     */
    override fun initView(savedInstanceState: Bundle?) {
        activity = this

        // Pushes the three top views below the status bar so they are not drawn under it.
        BarUtils.addMarginTopEqualStatusBarHeight(btn_person)
        BarUtils.addMarginTopEqualStatusBarHeight(cl_my_money)
        BarUtils.addMarginTopEqualStatusBarHeight(cl_redpacket)

        // Stays visible until the first non-null fix in onMyLocationChange or an exception from
        // the view model dismisses it.
        showLoading()

        mapview_main.onCreate(savedInstanceState) //创建地图
        aMap = mapview_main.map   //实例化地图

        btn_person.setOnClickListener {
            val intent = Intent(activity, PersonActivity::class.java)
            intent.putExtra("balance", balance)
            startActivity(intent)
        }

        btn_withdrawal.setOnClickListener {
            val intent = Intent(activity, MoneyWithdrawalActivity::class.java)
            startActivity(intent)
        }

        img_leaderboard.setOnClickListener {
            img_leaderboard.startAnimation(leaderboardAnim)
            // LeaderboardActivity is used as a DialogFragment: it is built through newInstance and
            // shown with the CustomDialog style.
            val leaderboardActivity = LeaderboardActivity().newInstance()
            leaderboardActivity.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.CustomDialog)
            leaderboardActivity.show(supportFragmentManager, "aaa")
        }

        img_redpacket_record.setOnClickListener {
            val intent = Intent(activity, MyRedPacketActivity::class.java)
            intent.putExtra("userId", userId)
            startActivity(intent)
        }
        img_send_redpacket.setOnClickListener {
            // userEnabled comes from the user-info response, so a disabled account cannot open the
            // send screen.
            if (!userEnabled) {
                ToastUtils.showLong("用户已禁用")
                return@setOnClickListener
            }
            val intent = Intent(activity, SendRedPacketActivity::class.java)
            intent.putExtra("userId", userId)
            intent.putExtra("isAgainSendRedPacket", false)
            startActivity(intent)
        }

        cl_expansion.setOnClickListener {
            XPopup.Builder(activity)
                .asCustom(
                    ShareInviteCodePopup(
                        activity,
                        invitationCode
                    )
                ).show()
        }

        cl_redpacket.setOnClickListener {
            // The loading spinner is cleared by the respGetLookNumber observer, which then shows
            // the matching popup.
            showLoading()
            viewModel.getLookNumber()
        }
        // Moves the image vertically from its height offset to that offset plus 10.
        // CycleInterpolator(6f) makes it bob six times within the 1000 ms duration.
        leaderboardAnim = TranslateAnimation(img_leaderboard.width.toFloat(), img_leaderboard.width.toFloat(), img_leaderboard.height.toFloat(), img_leaderboard.height.toFloat() + 10)
        leaderboardAnim.interpolator = CycleInterpolator(6f)
        leaderboardAnim.duration = 1000
        img_leaderboard.startAnimation(leaderboardAnim)

        // The three rolling counters share one setup: a 2 s animation with numeric character
        // order, so a change rolls digit by digit.
        txt_remaining_num.setAnimationDuration(2000L)
        txt_remaining_num.setCharStrategy(Strategy.NormalAnimation())
        txt_remaining_num.addCharOrder(CharOrder.Number)
        txt_remaining_num.setAnimationInterpolator(AccelerateDecelerateInterpolator())

        txt_total_num.setAnimationDuration(2000L)
        txt_total_num.setCharStrategy(Strategy.NormalAnimation())
        txt_total_num.addCharOrder(CharOrder.Number)
        txt_total_num.setAnimationInterpolator(AccelerateDecelerateInterpolator())

        txt_overage.setAnimationDuration(2000L)
        txt_overage.setCharStrategy(Strategy.NormalAnimation())
        txt_overage.addCharOrder(CharOrder.Number)
        txt_overage.setAnimationInterpolator(AccelerateDecelerateInterpolator())
    }

    @SuppressLint("SetTextI18n")
    override fun initData() {
        if (LocationUtils.isGpsEnabled() and LocationUtils.isLocationEnabled()) {
            initAmap()

            viewModel.getCoolingTime()   //获取冷却时间

            cl_refresh_redpacket.setOnClickListener {
                // Recentres the camera on the last fix with the same 90° tilt used in initAmap.
                val latLng = LatLng(latitude, longitude)
                val update: CameraUpdate = CameraUpdateFactory.newLatLng(latLng)
                update.cameraUpdateFactoryDelegate.tilt = 90F // 设置倾斜角
                aMap.animateCamera(update)
            }


            aMap.setOnCameraChangeListener(object : AMap.OnCameraChangeListener {
                //移动地图结束
                override fun onCameraChangeFinish(position: CameraPosition) {
                    // Decoys are only added while fewer than 20 markers are on screen, which caps
                    // how many can pile up during panning.
                    if (aMap.mapScreenMarkers.size < 20) {
                        if (!position.isAbroad) {
                            val currentPosition = GPSLocation(position.target.latitude, position.target.longitude)
                            // Runs only after the first fix, when the camera target differs from it and its
                            // centre lies more than showScope + 200 (400 with the default) from
                            // the user.
                            if (::aMapCameraLatLng.isInitialized && (aMapCameraLatLng != position.target) and
                            (LocationMarkerUtils.GetDistance(GPSLocation(latitude, longitude), currentPosition) > showScope + 200)) {
                                // Random.nextInt(5, 10) excludes the upper bound, so each
                                // qualifying camera stop tries 5 to 9 decoys.
                                val markerCount = Random.nextInt(5, 10)
                                for (i in 1..markerCount) {
                                    // Each point gets a radius argument of showScope + 100 (300 by
                                    // default) around the camera centre. It is kept only when it
                                    // lies more than 300 from the user, so a point that lands near
                                    // the user is skipped.
                                    val locationRandom = LocationMarkerUtils.GetRandomLocation(currentPosition, showScope + 100)
                                    val distanceRandom = LocationMarkerUtils.GetDistance(GPSLocation(latitude, longitude), locationRandom)

                                    if ( distanceRandom > showScope + 100) {
                                    val latlng = LatLng(locationRandom.latitude, locationRandom.longitude)

                                    val markerOptions = MarkerOptions()
                                        .position(latlng)
                                        .icon(
                                            BitmapDescriptorFactory.fromResource(
                                                R.mipmap
                                                    .ic_invalid_red_packet
                                            )
                                        )
                                    // Decoys always use the invalid icon and carry no addr object,
                                    // unlike the markers from addRedPacketMarkerToMap.
                                    aMap.addMarker(markerOptions)
                                }
                                }
                            }
                        }
                    }
                }

                //地图开始移动
                override fun onCameraChange(position: CameraPosition) {
                }
            })

            //获取app点赞数接口
            viewModel.getAppNumber(true)


            //判断是否是第一次启动，如果是第一次启动，不进行倒计时，反则倒计时
            if (!userAuthInfoSP.getBoolean("isFirstStart", true)) {
                // isFirstStart defaults to true, so the countdown only starts once that key has
                // been stored as false.
                getStartRefreshCountDownTime()
            }
        } else {
            // The popup cannot be dismissed with back or by touching outside, so the user must
            // deal with the GPS prompt.
            val builder = XPopup.Builder(activity).dismissOnBackPressed(false).dismissOnTouchOutside(false)
            builder.asCustom(GPSNotOpenPopup(activity)).show()
        }
    }

    /**
     * Every response LiveData of the view model is observed here for the activity's lifecycle.
     */
    override fun startObserve() {
        super.startObserve()
        viewModel.mException.observe(
            this,
            Observer {
                // A null exception value is ignored. Any other value clears the spinner and goes
                // to onError.
                if (it == null) return@Observer
                dismissLoading()
                onError(it)
            })
        viewModel.respRefreshToken.observe(
            this,
            Observer {
                // A refreshed token overwrites the stored identity and token fields so later
                // requests read the new values.
                userAuthInfoSP.put("id", it.id)
                userAuthInfoSP.put("name", it.name)
                userAuthInfoSP.put("picture", it.picture)
                userAuthInfoSP.put("token", it.token)
                userAuthInfoSP.put("tokenExpiredTime", it.tokenExpiredTime)
                userAuthInfoSP.put("refreshToken", it.refreshToken)
            })
        viewModel.respUserInfo.observe(
            this,
            Observer {
                // Fills userId, invitationCode, balance and the enabled flag that the click
                // handlers read, and writes some of them back to userAuthInfo.
                userId = it.id
                invitationCode = it.invitationCode.toString()
                balance = it.balance
                // Shows two decimals; for example, 3.456 is shown as "3.46".
                txt_overage.setText(String.format("%.2f", balance))

                isFirstWithdraw = it.isFirstWithdraw

                userEnabled = it.enabled

                //利用Glide加载图片
                Glide.with(activity)
                    .load(it.picture)
                    .placeholder(R.mipmap.ic_avater)
                    .into(btn_person) //传入要显示图片的view


                userAuthInfoSP.put("id", it.id)
                userAuthInfoSP.put("name", it.name)
                userAuthInfoSP.put("picture", it.picture)

                userAuthInfoSP.put("userEnabled", userEnabled)

                //给极光推送设置别名
                JPushInterface.setAlias(activity, 1, it.id.toString())
            })

        viewModel.respGetLookNumber.observe(
            this,
            Observer {
                dismissLoading()
                // Reads the count straight from the rolling text, which must hold an integer.
                val remainingNum = txt_remaining_num.text.toString().toInt()


                numBeforeWatchVideo = remainingNum
                // With 4 shown, numExpected becomes 7. noParamFun later uses both values to accept
                // or ignore an update.
                numExpected = numBeforeWatchVideo + 3

                if (getlookNumWhenGetRedPacketNumIsNull) {
                    val builder = XPopup.Builder(activity)
                    builder.asCustom(RedPacketNumNotEnoughPopup(activity, it, viewModel, remainingNum, lookAdvertisingTime)).show()
                    getlookNumWhenGetRedPacketNumIsNull = false
                } else {
                    val builder = XPopup.Builder(activity)
                    builder.asCustom(GetNumPopupHint(activity, viewModel, it, remainingNum, lookAdvertisingTime)).show()
                }
            })

        viewModel.respGetRedNumber.observe(
            this,
            Observer {
                // Sets the remaining count from the server, then asks for cooling time, which
                // updates the counters again.
                txt_remaining_num.setText(it.dayAvailableNumber.toString())
                getRedPacketOriginalNum = it.dayAvailableNumber

                viewModel.getCoolingTime()   //获取冷却时间
            })

        viewModel.respUserAssets.observe(
            this,
            Observer {
                balance = it.balance
                txt_overage.setText(String.format("%.2f", balance))
            })

        viewModel.respHomePage.observe(
            this,
            HomePageObserver(this)
        )


        viewModel.respGetCoolingTime.observe(
            this,
            Observer {
                txt_remaining_num.setText(it.dayAvailableNumber.toString())
                getRedPacketOriginalNum = it.dayAvailableNumber
                balance = it.balance
                txt_overage.setText(String.format("%.2f", balance))

                // Adds 6 to each server value and multiplies by 1000 to give millisecond
                // timestamps; for example, 1000 becomes 1,006,000.
                lookAdvertisingTime = (it.lookAdvertisingTime.toLong() + 6) * 1000
                lookRedPacketTime = (it.lookRedPacketTime.toLong() + 6) * 1000

                // Whole seconds left until red packets can be taken. A value at or below 0 means
                // the wait is over.
                val time = ((lookRedPacketTime - TimeUtils.getNowMills()) / 1000).toInt()

              if (time <= 0){
                  txt_countdown.visibility = View.GONE
              }else{
                  // A timer is started only when the countdown view is hidden, so a running
                  // NumCountDownTimer is not doubled.
                  if (txt_countdown.visibility == View.GONE) {
                      startNumCountDownTimer(time - 1)
                  }
              }
            })

        viewModel.respLook.observe(
            this,
            Observer {
                val code = it.code
                val msg = it.msg

                // lookId is stored before the code check. On code 200 it goes to ADVideoActivity,
                // whose result comes back in onActivityResult under showFullVideoADRequestCode.
                lookId = it.id

                if (code == 200) {
                    val intent = Intent(activity, ADVideoActivity::class.java)
                    intent.putExtra("lookId", lookId)
                    ActivityUtils.startActivityForResult(
                        activity,
                        intent,
                        TouTiaoADConfig.showFullVideoADRequestCode
                    )
                } else {
                    ToastUtils.showShort(msg)
                }


            })


        viewModel.respLookEnd.observe(
            this,
            Observer { resp ->
                if (resp.code == 200) {
                    // The success popup needs the flag set in onActivityResult after a fully
                    // watched video. Resetting the flag stops later LookEnd responses from showing
                    // it again.
                    if (lookNumVideoSucc) {
                        XPopup.Builder(activity)
                            .asCustom(
                                GetNumPopupSucc(
                                    activity,
                                    viewModel
                                )
                            ).show()
                        lookNumVideoSucc = false
                    }
                } else {
                    ToastUtils.showShort(resp.msg)
                }

            })

        viewModel.respGetAppNumber.observe(
            this,
            Observer {
                // Three cases follow. If the installed version equals the server version, that
                // version is stored as skipUpdateVersion. If a skip version is stored, the popup
                // shows only when the server version is newer than it. If nothing is stored, the
                // popup shows only when the installed version is older.
                val appVersion = it.appVersion
                val url = it.url
                val force = it.isForce
                val content = it.content
                val md5Str = it.mD5Str

                val skipUpdateVersion = userAuthInfoSP.getString("skipUpdateVersion")

                //跳过该版本升级
                if (VersionUtils.compareVersion(AppUtils.getAppVersionName(), appVersion) == 0) {
                    userAuthInfoSP.put("skipUpdateVersion", appVersion)
                } else if (!skipUpdateVersion.isNullOrEmpty()) {
                    //如果下载的新版本> skipUpdateVersion 弹出更新弹窗,否则不弹
                    if (VersionUtils.compareVersion(skipUpdateVersion, appVersion) == -1) {
                        XPopup.Builder(activity).dismissOnBackPressed(false).dismissOnTouchOutside(false).asCustom(
                            UpdateAppPopup(
                                activity,
                                appVersion,
                                content,
                                url,
                                force,
                                md5Str
                            )
                        ).show()
                    }
                } else if (skipUpdateVersion.isEmpty()) {
                    //如果app的版本 < 下载的新版本,弹出更新弹窗
                    if (VersionUtils.compareVersion(AppUtils.getAppVersionName(), appVersion) == -1) {
                        XPopup.Builder(activity).dismissOnBackPressed(false).dismissOnTouchOutside(false).asCustom(
                            UpdateAppPopup(
                                activity,
                                appVersion,
                                content,
                                url,
                                force,
                                md5Str
                            )
                        ).show()
                    }
                }
            })

        viewModel.respGetMessageCountResp.observe(
            this,
            Observer {
                // The red dot shows only for a positive unread count.
                if (it.unreadNum > 0) {
                    btn_have_message.visibility = View.VISIBLE
                } else {
                    btn_have_message.visibility = View.GONE
                }
            })

        viewModel.errorMsg.observe(this, ErrorMsgObserver)
    }

    /**
     * 设置开始地图红包的刷新时间
     */
    fun getStartRefreshCountDownTime() {
        val refreshTime = userAuthInfoSP.getLong("refreshTime", TimeUtils.getNowMills())
        var refreshTimeMinute = userAuthInfoSP.getLong("refreshTimeMinute", (serverRefreshTimeMinute - 1).toLong())
        var refreshTimeSecond = userAuthInfoSP.getLong("refreshTimeSecond", 60L)

        // Runs after the minute default above is computed, so that default still uses the field's
        // value before it is reloaded from storage.
        serverRefreshTimeMinute = userAuthInfoSP.getInt("serverRefreshTimeMinute", serverRefreshTimeMinute)

        val diffMills = TimeUtils.getNowMills() - refreshTime
        // Example: with 9 min 60 s stored and 150 s elapsed, 150 < 600, so minute 2 and second 30
        // are subtracted, leaving 7 min 30 s (450 s). Seconds can go negative, but the total in
        // startRefreshCountDownTimer stays correct.
        if (diffMills < refreshTimeSecond * 1000 + refreshTimeMinute * 60000) {
            val diff = diffMills / 1000
            val hour = diff / 3600
            val minute = diff / 60 % 60
            val second = diff % 60
            refreshTimeMinute -= minute
            refreshTimeSecond -= second

            refreshTimeFinish = false
        } else {
            // An expired countdown restarts at a full period: serverRefreshTimeMinute − 1 minutes
            // plus 60 s, or 0 minutes plus 60 s when the setting is 0.
            refreshTimeMinute = if (serverRefreshTimeMinute > 0) {
                (serverRefreshTimeMinute - 1).toLong()
            } else { serverRefreshTimeMinute.toLong() }
            refreshTimeSecond = 60L
            refreshTimeFinish = true
        }
        startRefreshCountDownTimer(refreshTimeMinute, refreshTimeSecond)
    }

    /**
     * 开始地图红包刷新倒计时
     */
    fun startRefreshCountDownTimer(refreshTimeMinute: Long, refreshTimeSecond: Long) {
        val countDownIntervalTime = 1000L
        // 7 min 30 s gives 450,000 ms, counted down in 1 s steps. The timer also gets the separate
        // minute and second parts.
        val countDownTime = 1000 * refreshTimeSecond + 1000L * 60 * refreshTimeMinute
        val refreshCountDownTimer: RefreshCountDownTimer = RefreshCountDownTimer(
            this,
            refreshTimeMinute,
            refreshTimeSecond,
            countDownTime,
            countDownIntervalTime
        )
        refreshCountDownTimer.start()
    }

    private fun startNumCountDownTimer(redPacketRefreshTime: Int) {
        // Takes whole seconds and counts down in 1000 ms steps; for example, 45 gives a 45,000 ms
        // timer.
        NumCountDownTimer(this, redPacketRefreshTime, redPacketRefreshTime * 1000L, 1000L).start()
    }

    //初始化地图相关内容
    fun initAmap() {
        //实例化定位蓝点样式类
        myLocationStyle = MyLocationStyle()

        //定位间隔为一天
        myLocationStyle.interval(24 * 60 * 60 * 1000L)

        //设置定位蓝点的Style
        myLocationStyle.myLocationIcon(
            BitmapDescriptorFactory.fromResource(
                R.mipmap
                    .gps_point
            )
        )

        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE)

        // The transparent stroke and fill with zero width hide the accuracy circle around the dot.
        myLocationStyle.strokeColor(Color.TRANSPARENT)
        myLocationStyle.radiusFillColor(Color.TRANSPARENT)
        myLocationStyle.strokeWidth(0f)
        aMap.setMyLocationStyle(myLocationStyle)
        aMap.isMyLocationEnabled = true //设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false。
        mUiSettings = aMap.uiSettings //实例化地图UI控制类
        mUiSettings.isZoomControlsEnabled = false //设置地图是否可以显示缩放按钮
        mUiSettings.isCompassEnabled = false //设置地图是否可以显示指南针
        mUiSettings.isZoomGesturesEnabled = true //设置地图是否可以手势缩放大小
        mUiSettings.isScrollGesturesEnabled = true //设置地图是否可以手势滑动

        // Coordinates are stored as strings by onMyLocationChange and parsed back here.
        val preLatitude = userAuthInfoSP.getString("latitude", "39.904989")
        val latitudeSpLat = preLatitude.toDouble()
        val preLongitude = userAuthInfoSP.getString("longitude", "116.405285")
        val longitudeSp = preLongitude.toDouble()
        //将地图移动到上次保存的定位点
        val update: CameraUpdate = CameraUpdateFactory.newLatLngZoom(LatLng(latitudeSpLat, longitudeSp), 17F)
        // The tilt is set on the update's delegate before moveCamera, so the first view is already
        // tilted.
        update.cameraUpdateFactoryDelegate.tilt = 90F // 设置倾斜角

        aMap.moveCamera(update)

        //定位回调监听
        aMap.setOnMyLocationChangeListener(this)
    }

    /**
     * Cleared after the first reverse geocode that returns a city. Only that first one sends a
     * home-page request.
     */
    var isFirstLocation = true
    var userId = 0L
    /**
     * Replaced by the reverse-geocoded city and stored under "city".
     */
    var city = "长沙"
    var invitationCode: String = "0123456"
    var isFirstWithdraw = false
    var userEnabled = true

    /**
     * Base radius for the scope circle (radius + 10), the decoy distance limits (+100, +200) and
     * random relocation (−50).
     */
    var showScope = 200.0           //显示范围
    /**
     * Set only by setRedPacketScopeToMap, which must run before addRedPacketMarkerToMap reads it.
     */
    lateinit var circleMap: Circle

    var refreshTimeFinish: Boolean = false
    /**
     * Refresh period in minutes, reloaded from userAuthInfo in getStartRefreshCountDownTime.
     */
    var serverRefreshTimeMinute: Int = 10
    var lookId: String = ""


    /**
     * Both values are millisecond timestamps, written by the cooling-time observer.
     */
    var lookAdvertisingTime = 0L   //可观看广告的时间戳
    var lookRedPacketTime = 0L   //可领取地图红包的时间戳
    var numCountDownTimerFinish = true
    /**
     * Written on every touch by dispatchTouchEvent and used as the start point of the gold
     * animation.
     */
    var touchPositionX = 0
    var touchPositionY = 0
    /**
     * userAuthInfo holds identity, location and timers. homePageList holds the cached red-packet
     * list as JSON.
     */
    var userAuthInfoSP = SPUtils.getInstance("userAuthInfo")
    var spHomePageList = SPUtils.getInstance("homePageList")
    /**
     * Set in the look-number observer and read by noParamFun.
     */
    var numBeforeWatchVideo = 1
    var numExpected = 1


    /**
     * 获取定位回调监听
     */
    override fun onMyLocationChange(location: Location?) {
        //定位回调监听
        if (location != null) {
            dismissLoading()
            latitude = location.latitude
            longitude = location.longitude

            // Marks the first fix for the camera listener and keeps the camera-target check up to
            // date.
            aMapCameraLatLng = LatLng(latitude, longitude)

            userAuthInfoSP.put("latitude", latitude.toString())
            userAuthInfoSP.put("longitude", longitude.toString())

            // A new GeocodeSearch is made for each fix. Its result arrives in onRegeocodeSearched
            // on this activity.
            val geocodeSearch = GeocodeSearch(this)
            geocodeSearch.setOnGeocodeSearchListener(this)
            val query = RegeocodeQuery(LatLonPoint(latitude, longitude), 200F, GeocodeSearch.AMAP)

            query.extensions = GeocodeSearch.EXTENSIONS_ALL
            geocodeSearch.getFromLocationAsyn(query)

            LogUtils.e("定位纬度：" + latitude + "     经度：" + longitude)
        } else {
            //定位失败
            ToastUtils.showShort("定位失败")
            aMap.clear(true)
            initAmap()  //重新获取aMap地图
        }
    }

    override fun onRegeocodeSearched(regeocodeResult: RegeocodeResult, rCode: Int) {
        // Only rCode 1000 is handled as a result. Any other code is just logged.
        if (rCode == 1000) {
            val regeocodeAddress = regeocodeResult.regeocodeAddress
            city = regeocodeAddress.city
            // An empty city clears the map and sets it up again instead of sending a request
            // without a city.
            if (city.isNullOrEmpty()) {
                LogUtils.e(latitude, longitude, "city为空：$city")
                aMap.clear(true)
                initAmap()  //重新获取aMap地图
            } else {
                LogUtils.e(latitude, longitude, city)

                userAuthInfoSP.put("city", this.city)

                if (isFirstLocation) {
                    viewModel.getHomePage(
                        MainRepository.assembleRequestBody(HomePageReq(city, latitude, longitude))
                    )   //获取主页的红包地址

                }
                // Set after any non-empty city, so later fixes do not reload red packets.
                // onRestart covers reloads instead.
                isFirstLocation = false
            }
        } else {
            //搜索失败回调
            LogUtils.e(rCode)
        }
    }

    /**
     * Forward-geocode callback required by the listener. On code 1000 it only logs the first
     * result's point.
     */
    override fun onGeocodeSearched(geocodeResult: GeocodeResult, rCode: Int) {
        if (rCode == 1000) {
            LogUtils.e(geocodeResult.geocodeAddressList[0].latLonPoint)
        } else {//搜索失败回调
            LogUtils.e(rCode)
        }
    }

    // 设置显示范围
    @Suppress("SameParameterValue")
    internal fun setRedPacketScopeToMap(markerShowScope: Double) {
        aMap.clear(true)

        //定义一个CircleOptions对象，用以定义Circle显示的圆心，半径，填充颜色，边框颜色，边框宽度等属性。
        val circleOptions = CircleOptions()
            .center(LatLng(latitude, longitude))
            .radius(markerShowScope + 10)
            .fillColor(Color.argb(26, 51, 51, 51))
            .strokeColor(Color.argb(26, 51, 51, 51))
            .strokeWidth(1F)
        circleMap = aMap.addCircle(circleOptions)
    }

    //加载用户红包地址数据
    internal fun addRedPacketMarkerToMap(addr: HomePageResp.addr) {
        val latlng = LatLng(addr.lat, addr.lon)
        var bitmapDescriptorFromResource =
            if (circleMap.contains(latlng)) {
                if (addr.isCashRedPacket) {
                    R.mipmap.ic_cash_redpacket
                } else {
                    R.mipmap.ic_red_packet
                }
            } else {
                if (addr.isCashRedPacket) {
                    R.mipmap.ic_invalid_cash_redpacket
                } else {
                    R.mipmap.ic_invalid_red_packet
                }
            }

        //创建一个Marker的选项对象，用以定义Marker显示的图标、文字、位置等属性。
        val markerOption = MarkerOptions()
            .position(latlng)
            .icon(BitmapDescriptorFactory.fromResource(bitmapDescriptorFromResource))
        //将Marker的选项对象添加到地图上。
        val mMarkerMap = aMap.addMarker(markerOption)

        // Attaches the addr to the marker so code holding the marker can read the red packet's
        // data.
        mMarkerMap.setObject(addr)

        // Grows the marker from zero to full size over one second.
        val scaleAnimation = ScaleAnimation(0f, 1f, 0f, 1f)
        // 动画执行时间
        scaleAnimation.duration = 1000
        // 设置动画
        mMarkerMap.setAnimation(scaleAnimation)
        mMarkerMap.startAnimation()
    }

    /**
     * Copies addr with a new random position around the user, using a radius argument of showScope
     * − 50 (150 by default). That is below the circle's showScope + 10. All other fields are kept.
     */
    fun getRandomLatLngAddr(addr: HomePageResp.addr): HomePageResp.addr {
        val location = LocationMarkerUtils.GetRandomLocation(GPSLocation(latitude, longitude), showScope - 50)
        return HomePageResp.addr(
            addr.id, addr.advId,
            location.latitude,
            location.longitude,
            addr.distance, addr.range,
            addr.isCashRedPacket, addr.picture, addr.name
        )
    }


    /**
     * 获取返回的数据
     */
    @SuppressLint("SetTextI18n")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //判断是否观看视频广告返回值
        if (requestCode == TouTiaoADConfig.showFullVideoADRequestCode) {
            when (resultCode) {
                TouTiaoADConfig.mWatchFullVideoResultCode -> {
                    //获取数据
                    val mVideoComplete = data!!.getBooleanExtra("mVideoComplete", false)

                    LogUtils.e("用户查看视频广告:广告是否全部播放完成:$mVideoComplete")

                    val lookIdResult = data.getStringExtra("lookId")
                    if (mVideoComplete) {
                        // The flag is set before LookEnd, so the respLookEnd observer knows to
                        // show the success popup.
                        lookNumVideoSucc = true
                        viewModel.LookEnd(MainRepository.assembleRequestBody(LookEndReq(lookIdResult, false)))
                    } else {
                        ToastUtils.showShort("视频广告未查看完成，次数不增加")
                    }
                }
            }
            //判断是否领取地图红包返回值
        } else if (requestCode == TouTiaoADConfig.getRedParketRequestCode) {
            //红包id , marker id , 倒计时是否结束
            when (resultCode) {
                TouTiaoADConfig.getRedParketResultCode -> {
                    val redPacketId = data!!.getLongExtra("redPackId", 0L)
                    val markerId = data.getStringExtra("markerId")
                    val countDownTimeFinish = data.getBooleanExtra("countDownTimeFinish", false)

                    // Removes the taken red packet from the cached list. With duplicate ids, the
                    // loop keeps the last match, so only that one entry is removed.
                    val list = GsonUtils.fromJson<MutableList<HomePageResp.addr>>(
                        spHomePageList.getString("homePageList"),
                        object : TypeToken<MutableList<HomePageResp.addr>>() {}.type
                    )
                    if (list.size != 0) {
                        val size = list.size
                        var p = -1

                        for (i in 0 until size) {
                            if (list[i].id == redPacketId) {
                                p = i
                            }
                        }
                        if (p >= 0) list.removeAt(p)
                        spHomePageList.put("homePageList", GsonUtils.toJson(list))
                    }

                    for (marker in aMap.mapScreenMarkers) {
                        // A marker is removed only when the red-packet screen reports its
                        // countdown as finished and the marker id matches.
                        if (countDownTimeFinish) {
                            if (marker.id == markerId){
                                marker.remove()
                            }
                        }
                    }


                    //领取红包成功 , 领取的金币数
                    val isGetRedPackSuccess = data.getBooleanExtra("gotRedPacket", false)
                    val amountDouble = data.getDoubleExtra("amount", 0.00)
                    //如果地图红包领取成功 金币增加 数字动画滚动
                    if (isGetRedPackSuccess) {
                        // Adds the amount to the shown balance and rounds it to two decimals. For
                        // example, 3.20 + 0.156 gives 3.36. Double.toString may drop a trailing
                        // zero, so 3.40 is shown as "3.4".
                        val balanceWillTo = txt_overage.text.toString().toDouble() + amountDouble
                        val doubleBalanceWillTo = String.format("%.2f", balanceWillTo).toDouble()
                        txt_overage.setText(doubleBalanceWillTo.toString())
                        LogUtils.e(doubleBalanceWillTo)
                        startGoldAnimation()
                    }
                }
            }
            //gps设置
        } else if(requestCode == TouTiaoADConfig.openGPSResultCode){
            // Coming back from the GPS settings runs the enabled check and map setup again.
            initData()
        }
    }

    /**
     * 使用协程在延时后停止Timer任务, 防止不断生成金币
     */
    private fun startGoldAnimation() {

        val location = IntArray(2)
        //获取在当前窗口内的绝对坐标
        img_gold.getLocationOnScreen(location)
        val x = location[0] //获取view的X坐标
        val y = location[1] //获取view的Y坐标

        //用户触控X的位置
        val touchX = touchPositionX
        //用户触控Y的位置
        val touchY = touchPositionY

        val mTimer = Timer()


        mTimer.schedule(
            GoldAnimationTask(this, touchX, touchY, x, y),
            30, 300
        )//每隔这个时间添加一个Gold


        // The coroutine runs on the main thread and only cancels the Timer after the delay.
        GlobalScope.launch(Dispatchers.Main) {
            delay(2500) //延时2.5秒
            mTimer.cancel()
        }

    }


    /**
     * BusUtils 事件回调执行
     */
    @BusUtils.Bus(tag = Constants.UPDATE_REMAIN_NUM_AND_TOTAL_NUM_TAG, threadMode = BusUtils.ThreadMode.MAIN, sticky = false)
    fun noParamFun(param: MainDataEvent) {
        val mainDataType = param.mainDataType
        if (mainDataType == 1) {
            val lookRedPacketNum = param.mainData.toString().toInt()
            val expectedRemainingDegree = numBeforeWatchVideo + lookRedPacketNum

            //如果实际值 <= 预计的值且预计的值与原值相差不超过 3次,否则数据不变
            val remainNumNew =
                txt_remaining_num.text.toString().toInt()
            if ((remainNumNew <= expectedRemainingDegree) and (numExpected >= expectedRemainingDegree)) {
                txt_remaining_num.setText(expectedRemainingDegree.toString())
            }

            viewModel.getCoolingTime()   //获取冷却时间

        }
    }


    /**
     * Starting at 1 makes the first back press always more than 2 s after it, so that press only
     * shows the hint.
     */
    var firstClick: Long = 1
    /**
     * The back key is consumed and routed to the double-press exit. Other keys return false.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        //是否触发按键为back键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onAppExit() //退出
            return true
        }
        return false
    }

    /**
     * A second press within 2000 ms of the recorded one exits the app. A later press restarts the
     * window.
     */
    fun onAppExit() {
        //如果两次按键间隔大于2秒
        if (System.currentTimeMillis() - firstClick > 2000) {
            firstClick = System.currentTimeMillis()
            ToastUtils.showShort("再按一次退出")
        } else {
            AppUtils.exitApp()
        }
    }

    /**
     * Records the raw screen coordinates of every touch before normal dispatch. startGoldAnimation
     * uses them as its start point.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        touchPositionX = ev!!.rawX.toInt()
        touchPositionY = ev.rawY.toInt()
        return super.dispatchTouchEvent(ev)
    }


}
