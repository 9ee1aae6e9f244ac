// Stand-in for ImagePicker's result listener (com.ypx.imagepicker.data): the ImagePicker library is not
// served by any registry reachable here. Java, so that the app's overrides may declare the list
// nullable or not, as they do.
package com.ypx.imagepicker.data;

import com.ypx.imagepicker.bean.ImageItem;
import java.util.ArrayList;

public interface OnImagePickCompleteListener {
    /** Called on the main thread with the chosen images. */
    void onImagePickComplete(ArrayList<ImageItem> items);
}
