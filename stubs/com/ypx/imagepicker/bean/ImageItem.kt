// Stand-in for ImagePicker's ImageItem (com.ypx.imagepicker.bean): the ImagePicker library is not
// served by any registry reachable here. One chosen image: its content uri, a local copy's path,
// its MIME type and, after a crop, the cropped file's path (empty when not cropped).
package com.ypx.imagepicker.bean

class ImageItem {
    var uri: String = ""
    var path: String = ""
    var mimeType: String = ""
    var cropUrl: String = ""
}
