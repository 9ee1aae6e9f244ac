package com.velnetia.cat.utils

/**
 * A point on the map in degrees.
 */
data class GPSLocation(val latitude: Double, val longitude: Double)
