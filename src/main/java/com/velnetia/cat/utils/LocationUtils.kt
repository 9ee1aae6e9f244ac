package com.velnetia.cat.utils

import android.content.Context
import android.location.LocationManager
import com.blankj.utilcode.util.Utils

/**
 * The device's location switches, as its LocationManager reports them.
 */
object LocationUtils {
    private val manager: LocationManager
        get() = Utils.getApp().getSystemService(Context.LOCATION_SERVICE) as LocationManager

    /** The GPS provider is on. */
    fun isGpsEnabled(): Boolean = manager.isProviderEnabled(LocationManager.GPS_PROVIDER)

    /** Location is on, by GPS or by network. */
    fun isLocationEnabled(): Boolean = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ||
        manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
}
