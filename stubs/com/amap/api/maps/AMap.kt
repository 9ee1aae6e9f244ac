// Stand-in for AMap's 3D map SDK (com.amap.api.maps). The real map is a native renderer fed by the
// vendor's servers, which can't be had here (on the JVM no camera, marker or location callback
// ever fires). This one keeps markers, circles and the camera in memory and reports camera moves
// to OnCameraChangeListener (posted on the main looper). Its my-location layer reports the
// device's position from Android's LocationManager (location/AMapLocationClient.kt) to
// OnMyLocationChangeListener when it is enabled or its style is set again, and on each new fix;
// with a centring location type the camera moves to the fix first.
// MapView draws a plain background.
// For tests and launchers: AMap.mapScreenMarkers lists the markers, AMap.performMarkerClick(marker)
// is a user's tap on one (there is no drawn marker to tap).
package com.amap.api.maps

import android.content.Context
import android.graphics.Color
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.FrameLayout
import com.amap.api.location.DeviceLocation
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.Circle
import com.amap.api.maps.model.CircleOptions
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle

class MapView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    val map = AMap(context)

    init {
        setBackgroundColor(Color.rgb(233, 238, 226))
    }

    fun onCreate(savedInstanceState: Bundle?) {}
    fun onResume() {}
    fun onPause() {}
    fun onSaveInstanceState(outState: Bundle) {}
    fun onDestroy() = map.destroy()
}

class UiSettings {
    var isZoomControlsEnabled = true
    var isCompassEnabled = false
    var isZoomGesturesEnabled = true
    var isScrollGesturesEnabled = true
}

class AMap internal constructor(context: Context) {
    interface OnMyLocationChangeListener {
        fun onMyLocationChange(location: Location?)
    }

    fun interface OnMarkerClickListener {
        fun onMarkerClick(marker: Marker): Boolean
    }

    interface OnCameraChangeListener {
        fun onCameraChange(position: CameraPosition)
        fun onCameraChangeFinish(position: CameraPosition)
    }

    private val handler = Handler(Looper.getMainLooper())
    private val device = DeviceLocation(context) { if (isMyLocationEnabled) report(it) }
    private val markers = mutableListOf<Marker>()
    private val circles = mutableListOf<Circle>()
    private var style = MyLocationStyle()
    private var fixPending = false
    private var myLocationListener: OnMyLocationChangeListener? = null
    private var markerClickListener: OnMarkerClickListener? = null
    private var cameraChangeListener: OnCameraChangeListener? = null

    val uiSettings = UiSettings()
    var cameraPosition = CameraPosition(LatLng(39.904989, 116.405285), 10f, 0f, 0f)
        private set
    val mapScreenMarkers: List<Marker> get() = markers.toList()

    var isMyLocationEnabled = false
        set(value) {
            field = value
            if (value) locate() else device.stop()
        }

    fun setMyLocationStyle(style: MyLocationStyle) {
        this.style = style
        if (isMyLocationEnabled) locate()
    }

    fun setOnMyLocationChangeListener(listener: OnMyLocationChangeListener) {
        myLocationListener = listener
    }

    fun setOnMarkerClickListener(listener: OnMarkerClickListener) {
        markerClickListener = listener
    }

    fun setOnCameraChangeListener(listener: OnCameraChangeListener) {
        cameraChangeListener = listener
    }

    fun performMarkerClick(marker: Marker) = markerClickListener?.onMarkerClick(marker) ?: false

    fun addMarker(options: MarkerOptions) = Marker(this, options).also { markers += it }

    fun addCircle(options: CircleOptions) = Circle(options).also { circles += it }

    internal fun remove(marker: Marker) {
        markers -= marker
    }

    /** Drops every marker and circle; the my-location layer is not an overlay here, so the flag changes nothing. */
    fun clear(isKeepMyLocationOverlay: Boolean) {
        markers.clear()
        circles.clear()
    }

    fun moveCamera(update: CameraUpdate) = animateCamera(update)

    fun animateCamera(update: CameraUpdate) {
        val m = update.cameraUpdateFactoryDelegate
        val now = cameraPosition
        cameraPosition = CameraPosition(m.target ?: now.target, m.zoom ?: now.zoom, m.tilt ?: now.tilt, now.bearing)
        val position = cameraPosition
        handler.post {
            cameraChangeListener?.onCameraChange(position)
            cameraChangeListener?.onCameraChangeFinish(position)
        }
    }

    private fun locate() {
        if (!device.permitted()) return
        device.listen(style.interval)
        if (fixPending) return
        fixPending = true
        handler.post {
            fixPending = false
            device.last()?.let { if (isMyLocationEnabled) report(it) }
        }
    }

    /** A fix: the styles that centre on the position move the camera there first. */
    private fun report(fix: Location) {
        if (style.type in MyLocationStyle.LOCATION_TYPE_LOCATE..MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE) {
            moveCamera(CameraUpdateFactory.newLatLng(LatLng(fix.latitude, fix.longitude)))
        }
        myLocationListener?.onMyLocationChange(fix)
    }

    internal fun destroy() {
        device.stop()
        handler.removeCallbacksAndMessages(null)
    }
}

class CameraUpdateMessage internal constructor(var target: LatLng? = null, var zoom: Float? = null, var tilt: Float? = null)

class CameraUpdate internal constructor(val cameraUpdateFactoryDelegate: CameraUpdateMessage)

object CameraUpdateFactory {
    fun newLatLng(target: LatLng) = CameraUpdate(CameraUpdateMessage(target))
    fun newLatLngZoom(target: LatLng, zoom: Float) = CameraUpdate(CameraUpdateMessage(target, zoom))
    fun changeTilt(tilt: Float) = CameraUpdate(CameraUpdateMessage(tilt = tilt))
}
