// Stand-in for AMap's marker animations (com.amap.api.maps.model.animation): the real ones run in
// the vendor's native map renderer, which can't be had here. They only hold their values.
package com.amap.api.maps.model.animation

open class Animation {
    var duration = 0L
}

class ScaleAnimation(val fromX: Float, val toX: Float, val fromY: Float, val toY: Float) : Animation()
