/*
 * Carries a chosen place between screens as a Parcelable. The five name fields travel as one
 * string array, followed by the LatLonPoint. createFromParcel reads them back in that same order.
 */
package com.velnetia.cat.model.bean

import android.os.Parcel
import android.os.Parcelable
import com.amap.api.services.core.LatLonPoint

/**
 * The place chosen in LocationActivity, handed back to SendRedPacketActivity: names after AMap's
 * PoiItem (adName is the district).
 */
data class PositionItem(
    val provinceName: String?,
    val cityName: String?,
    val address: String?,
    val poiName: String?,
    val adName: String?,
    val latLonPoint: LatLonPoint?
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The array order (province, city, address, POI name, district) is the contract that
        // createFromParcel reads by index. Nulls inside the array are kept.
        dest.writeStringArray(arrayOf(provinceName, cityName, address, poiName, adName))
        dest.writeParcelable(latLonPoint, flags)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PositionItem> {
            override fun createFromParcel(source: Parcel): PositionItem {
                val s = source.createStringArray()!!
                // Reads the point after the array, in write order, with LatLonPoint's own class
                // loader so the parcelable class can be found.
                return PositionItem(s[0], s[1], s[2], s[3], s[4], source.readParcelable(LatLonPoint::class.java.classLoader))
            }

            override fun newArray(size: Int) = arrayOfNulls<PositionItem>(size)
        }
    }
}
