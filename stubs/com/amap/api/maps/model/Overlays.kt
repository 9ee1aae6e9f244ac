// Stand-in for AMap's 3D map model types (com.amap.api.maps.model). The real map is a native
// renderer fed by the vendor's servers, which can't be had here (on the JVM it stays inert). These
// types keep markers, circles and the camera position in memory for AMap (../AMap.kt); a circle
// answers contains() from its centre and radius in metres. Nothing is drawn.
package com.amap.api.maps.model

import com.amap.api.maps.AMap
import com.amap.api.maps.model.animation.Animation
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/** Great-circle distance in metres. */
internal fun metresBetween(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
    val p1 = Math.toRadians(lat1)
    val p2 = Math.toRadians(lat2)
    val a = sin((p2 - p1) / 2).pow(2) + cos(p1) * cos(p2) * sin(Math.toRadians(lon2 - lon1) / 2).pow(2)
    return 2 * 6371008.8 * asin(sqrt(a))
}

data class LatLng(val latitude: Double, val longitude: Double)

data class CameraPosition(val target: LatLng, val zoom: Float, val tilt: Float, val bearing: Float) {
    /** Outside a rough box around mainland China. */
    val isAbroad get() = target.latitude !in 3.8..53.6 || target.longitude !in 73.5..135.1
}

class BitmapDescriptor internal constructor(val resourceId: Int)

object BitmapDescriptorFactory {
    fun fromResource(resourceId: Int) = BitmapDescriptor(resourceId)
}

class MarkerOptions {
    internal var position: LatLng? = null
    internal var icon: BitmapDescriptor? = null

    fun position(position: LatLng) = apply { this.position = position }
    fun icon(icon: BitmapDescriptor) = apply { this.icon = icon }
}

class Marker internal constructor(private val map: AMap, options: MarkerOptions) {
    val id = "Marker" + ++count
    val position = options.position ?: LatLng(0.0, 0.0)
    val icon = options.icon
    private var obj: Any? = null
    /** The animation last set; with no renderer, starting it changes nothing on screen. */
    var animation: Animation? = null
        private set

    fun getObject() = obj
    fun setObject(obj: Any?) {
        this.obj = obj
    }

    fun setAnimation(animation: Animation) {
        this.animation = animation
    }

    fun startAnimation() = true

    fun remove() = map.remove(this)

    private companion object {
        var count = 0
    }
}

class CircleOptions {
    internal var center = LatLng(0.0, 0.0)
    internal var radius = 0.0
    internal var fillColor = 0
    internal var strokeColor = 0
    internal var strokeWidth = 0f

    fun center(center: LatLng) = apply { this.center = center }
    fun radius(metres: Double) = apply { radius = metres }
    fun fillColor(color: Int) = apply { fillColor = color }
    fun strokeColor(color: Int) = apply { strokeColor = color }
    fun strokeWidth(width: Float) = apply { strokeWidth = width }
}

class Circle internal constructor(options: CircleOptions) {
    val center = options.center
    val radius = options.radius

    fun contains(point: LatLng) =
        metresBetween(center.latitude, center.longitude, point.latitude, point.longitude) <= radius
}

class MyLocationStyle {
    internal var interval = 2000L
    internal var type = LOCATION_TYPE_LOCATION_ROTATE

    fun interval(millis: Long) = apply { interval = millis }
    fun myLocationIcon(icon: BitmapDescriptor) = this
    fun myLocationType(type: Int) = apply { this.type = type }
    fun strokeColor(color: Int) = this
    fun radiusFillColor(color: Int) = this
    fun strokeWidth(width: Float) = this

    companion object {
        const val LOCATION_TYPE_LOCATE = 1
        const val LOCATION_TYPE_LOCATION_ROTATE = 4
    }
}
