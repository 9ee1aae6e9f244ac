package com.velnetia.cat.utils

import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.random.Random

/**
 * Distances on the map in metres, and random points around a centre for the map's markers.
 */
object LocationMarkerUtils {
    private const val EARTH_RADIUS = 6371008.8

    /** Great-circle distance between two points, in metres. */
    fun GetDistance(start: GPSLocation, end: GPSLocation): Double {
        val lat1 = Math.toRadians(start.latitude)
        val lat2 = Math.toRadians(end.latitude)
        val a = sin((lat2 - lat1) / 2).pow(2) +
            cos(lat1) * cos(lat2) * sin(Math.toRadians(end.longitude - start.longitude) / 2).pow(2)
        return 2 * EARTH_RADIUS * asin(sqrt(a))
    }

    /** A point spread evenly over the disc of [maxDistance] metres around [center]. */
    fun GetRandomLocation(center: GPSLocation, maxDistance: Double): GPSLocation =
        GetRandomLocation(center, maxDistance, 0.0)

    /** A point spread evenly over the ring between [minDistance] and [maxDistance] metres around [center]. */
    fun GetRandomLocation(center: GPSLocation, maxDistance: Double, minDistance: Double): GPSLocation {
        val distance = sqrt(minDistance.pow(2) + Random.nextDouble() * (maxDistance.pow(2) - minDistance.pow(2)))
        val bearing = Random.nextDouble(2 * Math.PI)
        val dLat = distance * cos(bearing) / EARTH_RADIUS
        val dLon = distance * sin(bearing) / (EARTH_RADIUS * cos(Math.toRadians(center.latitude)))
        return GPSLocation(center.latitude + Math.toDegrees(dLat), center.longitude + Math.toDegrees(dLon))
    }
}
