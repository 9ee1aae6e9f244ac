// Stand-in for ImagePicker's CropConfig (com.ypx.imagepicker.bean.selectconfig): the ImagePicker
// library is not served by any registry reachable here. The crop is made in code, without a crop
// screen: the largest part of the image with the given ratio, centred across, and centred down or
// (cutNeedTop) from the top. Margin, circle, style and gap colour shape the library's crop screen,
// which this stand-in has not; they are taken and not used.
package com.ypx.imagepicker.bean.selectconfig

class CropConfig {
    internal var ratioX = 1
    internal var ratioY = 1
    internal var cutNeedTop = false
    internal var saveInDCIM = false

    fun setCropRatio(x: Int, y: Int) {
        ratioX = x
        ratioY = y
    }

    fun setSingleCropCutNeedTop(needTop: Boolean) {
        cutNeedTop = needTop
    }

    fun setCropRectMargin(margin: Int) {}
    fun setCircle(circle: Boolean) {}
    fun setCropStyle(style: Int) {}
    fun setCropGapBackgroundColor(color: Int) {}
}
