// Stand-in for ImagePicker's MimeType (com.ypx.imagepicker.bean): the ImagePicker library is not
// served by any registry reachable here. The image types a pick may offer.
package com.ypx.imagepicker.bean

import java.util.EnumSet

enum class MimeType(val mimeTypeName: String) {
    JPEG("image/jpeg"), PNG("image/png"), GIF("image/gif"), BMP("image/bmp"), WEBP("image/webp");

    companion object {
        @JvmStatic
        fun ofImage(): Set<MimeType> = EnumSet.allOf(MimeType::class.java)
    }
}
