/*
 * Applies each home page response to MainActivity. It stores the balance and refresh time, loads
 * the avatar, fills the counters and scope label, and then draws red packet markers on the map.
 * The packet list comes from the response when the refresh timer has finished or nothing is
 * cached; otherwise it comes from the cached JSON. The list that was used is written back to the
 * cache. It also scatters decorative invalid markers outside the scope and installs the marker
 * click listener, which opens either the red packet popup or an out of range hint.
 */
package com.velnetia.cat.activity.main

import android.widget.TextView
import androidx.lifecycle.Observer
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.bumptech.glide.Glide
import com.lxj.xpopup.XPopup
import com.yy.mobile.rollingtextview.RollingTextView
import com.velnetia.cat.R
import com.velnetia.cat.model.bean.resp.HomePageResp
import com.velnetia.cat.popup.OutRangeHintPopup
import com.velnetia.cat.popup.RedpacketPopup
import com.velnetia.cat.utils.GPSLocation
import com.velnetia.cat.utils.LocationMarkerUtils
import com.velnetia.cat.view.CircleImage
import java.lang.reflect.Type
import kotlin.random.Random

class HomePageObserver(private val activity: MainActivity) : Observer<HomePageResp> {


    override fun onChanged(resp: HomePageResp) {
        //更新余额
        activity.balance = resp.balance
        //获取服务端随机刷新任务时间
        activity.serverRefreshTimeMinute = resp.redPacketRefreshTime
        activity.userAuthInfoSP.put("serverRefreshTimeMinute", activity.serverRefreshTimeMinute)
        Glide.with(activity.findViewById<CircleImage>(R.id.btn_person))
            .load(resp.picture)
            .placeholder(R.mipmap.ic_avater)//加载过程中显示的图片
            .into(activity.findViewById<CircleImage>(R.id.btn_person))
        // A missing flag defaults to true, so the refresh countdown starts only on the first
        // response ever; both branches then store false.
        if (activity.userAuthInfoSP.getBoolean("isFirstStart", true)) {//是第一次进入
            activity.userAuthInfoSP.put("isFirstStart", false)
            activity.getStartRefreshCountDownTime()
        } else {
            activity.userAuthInfoSP.put("isFirstStart", false)
        }
        //更新用户余额
        activity.findViewById<RollingTextView>(R.id.txt_overage).setText(activity.balance.toString())
        // Concatenating with an empty string turns the numbers into text for RollingTextView.
        activity.findViewById<RollingTextView>(R.id.txt_remaining_num)
            .setText("" + resp.redNumber.dayAvailableNumber)
        activity.findViewById<RollingTextView>(R.id.txt_total_num)
            .setText("" + resp.userReceiveNumber)

        activity.showScope = resp.showScope//复制一份红包展示范围
        // toInt truncates the scope, e.g. 150.7 is shown as (150米).
        activity.findViewById<TextView>(R.id.txt_expansion_distance).text =
            "(" + activity.showScope.toInt() + "米)"
        activity.setRedPacketScopeToMap(activity.showScope)
        //--------------------------------------------------------- 地图上显示所有红包
        val type: Type = ObserveHomePageListType().type
        // The TypeToken subclass keeps the List element type that erasure would otherwise drop.
        var homePageList: List<HomePageResp.addr>? =
            GsonUtils.fromJson(activity.spHomePageList.getString("homePageList"), type)

        // 刷新时间到了或本地缓存为空时用接口数据，否则用本地缓存
        if (activity.refreshTimeFinish) {
            // A finished refresh timer always replaces the cached list with fresh server data.
            homePageList = resp.list
        } else if (activity.spHomePageList.getString("homePageList").isNullOrEmpty()) {
            // With no cache yet, the response list is used even before the timer finishes.
            homePageList = resp.list
        }

        //互联网红包只有在本地开关isDisplay打开时才显示在地图上
        homePageList!!.forEach { addrData ->
            if (addrData.isCashRedPacket ) {//如果是真实红包
                // Cash packets are drawn regardless of the isDisplay flag.
                activity.addRedPacketMarkerToMap(activity.getRandomLatLngAddr(addrData))
            }else if(!addrData.isCashRedPacket && activity.userAuthInfoSP.getBoolean("isDisplay",false)){
                // Non-cash packets appear only when isDisplay is set, and it defaults to false
                // when absent.
                activity.addRedPacketMarkerToMap(activity.getRandomLatLngAddr(addrData))
            }else  {
                LogUtils.e("如果是互联网红包并且不显示互联网广告，就不显示在地图上")
            }
        }
        // 随机生成无效红包
        val num = Random.nextInt(5, 10)
        val invalidRedPacketList: MutableList<GPSLocation> = ArrayList()
        for (i in 1..num) {
            // Points are generated around the user's position, with bounds of the scope plus 100
            // and the scope plus 20.
            val location = LocationMarkerUtils.GetRandomLocation(
                GPSLocation(activity.latitude, activity.longitude),
                activity.showScope + 100,
                activity.showScope + 20
            )
            // 判断无效红包是否在可抢范围内
            val dis: Double = LocationMarkerUtils.GetDistance(
                GPSLocation(
                    activity.latitude,
                    activity.longitude
                ), location
            )
            // Only points farther than the scope are kept, so fewer than num markers, possibly
            // none, are added.
            if (dis > activity.showScope) {
                invalidRedPacketList.add(location)
            }
        }

        invalidRedPacketList.forEach {
            val resLatLng = LatLng(it.latitude, it.longitude)
            val markerOption: MarkerOptions = MarkerOptions().position(resLatLng)
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_invalid_red_packet))
            activity.aMap.addMarker(markerOption)
        }

        //marker处理点击事件
        var firstClick: Long = 1

        // firstClick is captured by this lambda, so each listener installed by a response keeps
        // its own debounce timestamp.
        activity.aMap.setOnMarkerClickListener(AMap.OnMarkerClickListener { marker ->
            if (activity.circleMap.contains(marker.position)) {//点击大圆内的marker
                // This assumes that markers inside the circle were created with an addr attached
                // as their object.
                val addr = marker.getObject() as HomePageResp.addr
                //做进一步处理
                if (activity.findViewById<RollingTextView>(R.id.txt_remaining_num).text.toString()
                        .toInt() >= 1
                ) {
                    //加一个时间戳判断，减少双击
                    if (System.currentTimeMillis() - firstClick > 1000) {
                        // The initial value of 1 lets the first tap through; a second tap 600 ms
                        // later is only logged, and one 1200 ms later opens another popup.
                        firstClick = System.currentTimeMillis()
                        //剩余数量大于0，正常打开红包窗口
                        XPopup.Builder(activity.activity)
                            .dismissOnBackPressed(false)
                            .dismissOnTouchOutside(false)
                            .asCustom(
                                RedpacketPopup(
                                    activity.activity,
                                    activity.userId, addr.id, activity.city,
                                    activity.latitude,
                                    activity.longitude,
                                    addr.advId, activity.lookAdvertisingTime,
                                    marker.id,
                                    addr.picture,
                                    addr.name, addr.isCashRedPacket
                                )
                            )
                            .show()
                    } else {
                        LogUtils.e("触发防抖")
                    }
                } else {
                    // Reached when the remaining count, parsed from the view text, is below 1. The
                    // flag is set before the loading indicator appears and the look number is
                    // requested.
                    activity.getlookNumWhenGetRedPacketNumIsNull = true
                    activity.showLoading()
                    activity.viewModel.getLookNumber()  //红包数量不足时获取观看次数
                }
            } else {//点击大圆之外的红包
                // Any marker outside the circle shows the hint popup with the invitation code
                // instead of a packet.
                XPopup.Builder(activity.activity)
                    .dismissOnBackPressed(false)
                    .dismissOnTouchOutside(false)
                    .asCustom(OutRangeHintPopup(activity.activity, activity.invitationCode))
                    .show()

            }
            // Returning true consumes the click, so the map's default marker handling does not
            // run.
            true
        })

        // Caches whichever list was drawn, whether it came from the response or from the old
        // cache.
        activity.spHomePageList.put("homePageList", GsonUtils.toJson(homePageList))

        activity.aMap.moveCamera(
            CameraUpdateFactory.changeTilt(90f)
        )//地图倾斜

    }

}
