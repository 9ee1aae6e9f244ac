// Stand-in for the AMap location SDK (com.amap.api.location). The real client is a device plus the
// vendor's positioning and address service, neither of which can be had here. This one reads the
// device's position from Android's LocationManager (last known fix of the GPS and network
// providers, then their updates; a Robolectric run sets them with ShadowLocationManager) and names
// the place after the nearest city of the stand-in's own table (services/geocoder/CityTable.kt).
package com.amap.api.location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import com.amap.api.services.geocoder.CityTable

/** The device's position from LocationManager, shared by this client and the map's my-location layer. */
internal class DeviceLocation(context: Context, private val onFix: (Location) -> Unit) : LocationListener {
    private val context = context.applicationContext
    private val manager = this.context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val providers = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)

    fun permitted() = listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        .any { context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }

    fun last(): Location? = providers.mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }

    fun listen(intervalMillis: Long) = providers.filter { it in manager.allProviders }
        .forEach { manager.requestLocationUpdates(it, intervalMillis, 0f, this, Looper.getMainLooper()) }

    fun stop() = manager.removeUpdates(this)

    override fun onLocationChanged(location: Location) = onFix(location)
}

class AMapLocation(provider: String?) : Location(provider) {
    var province = ""
    var city = ""
    var district = ""
    var address = ""
    var poiName = ""
    var errorCode = 0
    var errorInfo = "success"

    constructor(fix: Location) : this(fix.provider) {
        set(fix)
        val place = CityTable.nearest(latitude, longitude)
        province = place.province
        city = place.city
        district = place.district
        address = place.address
        poiName = place.poi
    }

    fun toStr() = "latitude=$latitude#longitude=$longitude#province=$province#city=$city#district=$district" +
        "#address=$address#poiName=$poiName#errorCode=$errorCode#errorInfo=$errorInfo"

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeStringArray(arrayOf(province, city, district, address, poiName, errorInfo))
        dest.writeInt(errorCode)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AMapLocation> {
            override fun createFromParcel(source: Parcel): AMapLocation {
                val fix = Location.CREATOR.createFromParcel(source)
                val location = AMapLocation(fix.provider).apply { set(fix) }
                val s = source.createStringArray()!!
                location.province = s[0]; location.city = s[1]; location.district = s[2]
                location.address = s[3]; location.poiName = s[4]; location.errorInfo = s[5]
                location.errorCode = source.readInt()
                return location
            }

            override fun newArray(size: Int) = arrayOfNulls<AMapLocation>(size)
        }
    }
}

fun interface AMapLocationListener {
    fun onLocationChanged(location: AMapLocation?)
}

class AMapLocationClientOption {
    enum class AMapLocationMode { Hight_Accuracy }

    var locationMode = AMapLocationMode.Hight_Accuracy
    var httpTimeOut = 30000L
    var isLocationCacheEnable = true
    /** One fix, then the client stops; otherwise every fix of the device is reported. */
    var isOnceLocation = false
}

class AMapLocationClient(context: Context) {
    private val handler = Handler(Looper.getMainLooper())
    private val device = DeviceLocation(context) { deliver(AMapLocation(it)) }
    private var option = AMapLocationClientOption()
    private var listener: AMapLocationListener? = null
    private var started = false

    fun setLocationOption(option: AMapLocationClientOption) {
        this.option = option
    }

    fun setLocationListener(listener: AMapLocationListener) {
        this.listener = listener
    }

    /** Reports the last known fix at once (posted), then each new one; without a location permission, error 12 after 2 s. */
    fun startLocation() {
        stopLocation()
        started = true
        if (!device.permitted()) {
            handler.postDelayed({
                deliver(AMapLocation("lbs").apply { errorCode = 12; errorInfo = "缺少定位权限" })
            }, 2000)
            return
        }
        device.listen(2000)
        handler.post { device.last()?.let { deliver(AMapLocation(it)) } }
    }

    fun stopLocation() {
        started = false
        device.stop()
        handler.removeCallbacksAndMessages(null)
    }

    fun onDestroy() {
        stopLocation()
        listener = null
    }

    private fun deliver(location: AMapLocation) {
        if (!started) return
        if (option.isOnceLocation) stopLocation()
        listener?.onLocationChanged(location)
    }
}
