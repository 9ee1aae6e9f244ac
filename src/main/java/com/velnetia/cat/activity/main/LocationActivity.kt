/*
 * Turns the caller's type and distance extras into a preselected scope and builds one selectable
 * tile for each scope. It keeps a location that either comes in the intent or comes from a
 * one-time fix. Confirming wraps that location in a PositionItem and returns it with the scope. It
 * is refused while the location has no city. A new location client replaces the old one on each
 * relocate, and the last one is released on destroy.
 */
package com.velnetia.cat.activity.main

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.Button
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.services.core.LatLonPoint
import com.velnetia.cat.R
import com.velnetia.cat.base.BaseActivity
import com.velnetia.cat.base.NoViewModel
import com.velnetia.cat.model.bean.PositionItem
import com.velnetia.cat.utils.ToastUtils

/**
 * 选择红包位置和范围: SendRedPacketActivity starts it for result 2002 with its type, distance,
 * address and last fix (saveAMapLocation). The place is the device's current one (located again on
 * demand); the scope is one of the radii or the whole city or country. Returns SURE_POSITION,
 * ADDR_SCOPE and saveAMapLocation.
 */
class LocationActivity : BaseActivity<NoViewModel>() {

    /** ADDR_SCOPE values, as SendRedPacketActivity reads them, with the text each shows. */
    private val scopes = listOf(
        "1" to "一公里", "2" to "二公里", "三公里" to "三公里", "4" to "四公里", "5" to "五公里", "6" to "六公里",
        "7" to "七公里", "8" to "八公里", "9" to "九公里", "10" to "十公里", "全市" to "全市", "全国" to "全国"
    )

    /**
     * Holds a key from scopes, so 3 km is stored as its text rather than "3".
     */
    var scope = "三公里"

    /**
     * Set in initData, either from the intent or as an empty AMapLocation, and replaced by each
     * successful fix.
     */
    lateinit var location: AMapLocation

    private var locationClient: AMapLocationClient? = null

    override fun layoutId(): Int = R.layout.activity_location

    override fun initView(savedInstanceState: Bundle?) {
        setStatusBar(findViewById<ConstraintLayout>(R.id.layout_action_bar))
        findViewById<TextView>(R.id.txt_title).text = "选择位置"
        findViewById<ImageView>(R.id.img_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.txt_relocate).setOnClickListener { locate() }
        findViewById<Button>(R.id.btn_sure_position).setOnClickListener { sure() }
    }

    override fun initData() {
        val type = intent.getIntExtra("type", 2)
        // With no extras, type 2 and 3000 m give 3 km. The value is truncated, so 5500 m becomes 5
        // and selects "5".
        val km = (intent.getDoubleExtra("distance", 3000.0) / 1000).toInt()
        scope = when {
            type == 0 -> "全国"
            type == 1 -> "全市"
            // Out-of-range distances fall back to 3 km. For example, 12000 m gives 12 and 0 m
            // gives 0, and both select "三公里".
            km == 3 || km !in 1..10 -> "三公里"
            else -> km.toString()
        }
        val grid = findViewById<GridLayout>(R.id.gl_scope)
        for ((value, text) in scopes) {
            val item = LayoutInflater.from(this).inflate(R.layout.item_location_scope, grid, false) as TextView
            item.text = text
            // Keys are unique, so at most one tile starts selected.
            item.isSelected = value == scope
            item.setOnClickListener {
                scope = value
                // Compares tiles by identity, so the tapped tile is selected and every other tile
                // is cleared.
                for (i in 0 until grid.childCount) grid.getChildAt(i).isSelected = grid.getChildAt(i) === item
            }
            grid.addView(item)
        }

        location = intent.getParcelableExtra("saveAMapLocation") ?: AMapLocation("")
        // An empty city counts as having no usable location yet, so a fix is requested.
        if (location.city.isEmpty()) locate() else showLocation()
    }

    /** Asks the location client for one fix of where the device is now. */
    private fun locate() {
        findViewById<TextView>(R.id.txt_location_poi).text = "正在定位…"
        // The previous client is destroyed first, so repeated relocate taps leave only one client
        // running.
        locationClient?.onDestroy()
        locationClient = AMapLocationClient(this).apply {
            setLocationOption(AMapLocationClientOption().apply { isOnceLocation = true })
            setLocationListener { fix ->
                if (fix != null && fix.errorCode == 0) {
                    location = fix
                    showLocation()
                } else {
                    findViewById<TextView>(R.id.txt_location_poi).text = "定位失败，请点击重新定位"
                }
            }
            startLocation()
        }
    }

    private fun showLocation() {
        findViewById<TextView>(R.id.txt_location_poi).text = location.poiName
        findViewById<TextView>(R.id.txt_location_addr).text = location.address
    }

    private fun sure() {
        if (location.city.isEmpty()) {
            ToastUtils.showShort("正在获取您的位置，请稍候")
            return
        }
        val position = PositionItem(
            location.province, location.city, location.address, location.poiName, location.district,
            LatLonPoint(location.latitude, location.longitude)
        )
        // The location goes back too, so the caller can pass it in again as saveAMapLocation on
        // its next launch.
        setResult(Activity.RESULT_OK, Intent()
            .putExtra("SURE_POSITION", position)
            .putExtra("ADDR_SCOPE", scope)
            .putExtra("saveAMapLocation", location))
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        locationClient?.onDestroy()
    }
}
