package com.velnetia.cat.model.bean.req

/**
 * city 城市
 * lat 纬度
 * lon 经度
 */
data class HomePageReq(val city: String, val lat: Double, val lon: Double)
