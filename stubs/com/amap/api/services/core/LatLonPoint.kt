// Stand-in for AMap's search SDK point type (com.amap.api.services.core.LatLonPoint): the search
// SDK reaches the vendor's web service, which can't be had here (see geocoder/GeocodeSearch.kt).
// Parcelable, as it travels inside the app's Parcelable PositionItem.
package com.amap.api.services.core

import android.os.Parcel
import android.os.Parcelable

data class LatLonPoint(val latitude: Double, val longitude: Double) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeDouble(latitude)
        dest.writeDouble(longitude)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<LatLonPoint> {
            override fun createFromParcel(source: Parcel) = LatLonPoint(source.readDouble(), source.readDouble())
            override fun newArray(size: Int) = arrayOfNulls<LatLonPoint>(size)
        }
    }
}
