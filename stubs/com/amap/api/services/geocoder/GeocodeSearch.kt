// Stand-in for AMap's search SDK geocoder (com.amap.api.services.geocoder). The real one asks the
// vendor's web service, which can't be had here. This one answers a reverse geocode with the
// nearest city of its own small table of city centres (CityTable below), asynchronously on the
// main looper like the real callback, with AMap's success code 1000.
package com.amap.api.services.geocoder

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.amap.api.maps.model.metresBetween
import com.amap.api.services.core.LatLonPoint

class GeocodeSearch(context: Context) {
    interface OnGeocodeSearchListener {
        fun onRegeocodeSearched(regeocodeResult: RegeocodeResult, rCode: Int)
        fun onGeocodeSearched(geocodeResult: GeocodeResult, rCode: Int)
    }

    private var listener: OnGeocodeSearchListener? = null

    fun setOnGeocodeSearchListener(listener: OnGeocodeSearchListener) {
        this.listener = listener
    }

    fun getFromLocationAsyn(query: RegeocodeQuery) {
        val city = CityTable.nearest(query.point.latitude, query.point.longitude).city
        Handler(Looper.getMainLooper()).post { listener?.onRegeocodeSearched(RegeocodeResult(query, RegeocodeAddress(city)), 1000) }
    }

    companion object {
        const val AMAP = "autonavi"
        const val EXTENSIONS_ALL = "all"
    }
}

class RegeocodeQuery(val point: LatLonPoint, val radius: Float, val latLonType: String) {
    var extensions = "base"
}

class RegeocodeResult(val regeocodeQuery: RegeocodeQuery, val regeocodeAddress: RegeocodeAddress)

class RegeocodeAddress(val city: String)

/** The answer to a forward geocode, which the app listens for but never asks. */
class GeocodeResult(val geocodeAddressList: List<GeocodeAddress>)

class GeocodeAddress(val latLonPoint: LatLonPoint)

internal class City(val province: String, val city: String, val district: String, val poi: String, val lat: Double, val lon: Double) {
    val address get() = (if (province == city) "" else province) + city + district + poi
}

/** Centres of a dozen large cities; a point gets the nearest one. */
internal object CityTable {
    private val cities = listOf(
        City("北京市", "北京市", "东城区", "天安门广场", 39.9055, 116.3976),
        City("上海市", "上海市", "黄浦区", "人民广场", 31.2317, 121.4726),
        City("天津市", "天津市", "和平区", "滨江道", 39.1220, 117.2010),
        City("重庆市", "重庆市", "渝中区", "解放碑", 29.5573, 106.5770),
        City("广东省", "广州市", "天河区", "花城广场", 23.1197, 113.3246),
        City("广东省", "深圳市", "福田区", "市民中心", 22.5431, 114.0579),
        City("四川省", "成都市", "青羊区", "天府广场", 30.6574, 104.0658),
        City("湖北省", "武汉市", "江汉区", "江汉路步行街", 30.5800, 114.2870),
        City("湖南省", "长沙市", "芙蓉区", "五一广场", 28.1960, 112.9770),
        City("浙江省", "杭州市", "拱墅区", "武林广场", 30.2720, 120.1640),
        City("江苏省", "南京市", "秦淮区", "新街口", 32.0418, 118.7846),
        City("陕西省", "西安市", "碑林区", "钟楼", 34.2610, 108.9425),
    )

    fun nearest(lat: Double, lon: Double) = cities.minBy { metresBetween(lat, lon, it.lat, it.lon) }
}
