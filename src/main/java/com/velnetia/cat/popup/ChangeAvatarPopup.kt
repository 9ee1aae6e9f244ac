/*
 * Bottom sheet for the user's avatar, offering cancel, save the current bitmap to the album, take
 * a photo, or pick one from the album. Both capture paths crop the image to a square, add the
 * cropped file path to choiceImgList and hand that list to uploadUserAvatar. uploadUserAvatar
 * closes the sheet, wraps each path as a multipart "files" part and passes the parts to the
 * PersonViewModel's onPostUpload. The caller supplies the bitmap and the view model, and the popup
 * only reads them.
 */
package com.velnetia.cat.popup

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.widget.TextView
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ThreadUtils
import com.lxj.xpopup.core.BottomPopupView
import com.ypx.imagepicker.ImagePicker
import com.ypx.imagepicker.bean.ImageItem
import com.ypx.imagepicker.bean.MimeType
import com.ypx.imagepicker.bean.selectconfig.CropConfig
import com.ypx.imagepicker.data.OnImagePickCompleteListener
import com.velnetia.cat.R
import com.velnetia.cat.presenter.WeChatPresenter
import com.velnetia.cat.utils.ToastUtils
import com.velnetia.cat.viewmodel.person.PersonViewModel
import java.io.File
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

/**
 * PS:修改头像 Popup
 *
 */
class ChangeAvatarPopup(
    var activity: Activity,
    var avatarBitmap: Bitmap,
    var viewModel: PersonViewModel
) : BottomPopupView(activity) {

    /**
     * Cropped file paths added by both picker callbacks and passed whole to uploadUserAvatar.
     */
    var choiceImgList: MutableList<String> = mutableListOf()

    override fun onCreate() {
        super.onCreate()
        // 取消
        findViewById<TextView>(R.id.txt_cancel).setOnClickListener {
            dismiss()
        }
        // 保存相册
        findViewById<TextView>(R.id.txt_save_pictures).setOnClickListener {
            // The JPEG is written on a single background thread so the UI thread is not blocked,
            // and onSuccess comes back on the main thread to show the toast and dismiss.
            ThreadUtils.executeBySingle(object : ThreadUtils.SimpleTask<File>() {
                override fun doInBackground(): File? {
                    return ImageUtils.save2Album(avatarBitmap, Bitmap.CompressFormat.JPEG)
                }

                override fun onSuccess(result: File?) {
                    // A null result means the save produced no file, which selects the failure
                    // message.
                    ToastUtils.showShort(if (result != null) "保存成功！" else "保存失败！")
                    dismiss()
                }
            })
        }

        findViewById<TextView>(R.id.txt_take_pictures).setOnClickListener {
            // These crop settings match the album builder below: a 1:1 ratio, zero rect margin,
            // crop style 1 and a red gap background.
            val config = CropConfig()
            config.setCropRatio(1, 1)
            config.setCropRectMargin(0)
            config.setCircle(false)
            config.setCropStyle(1)
            config.setCropGapBackgroundColor(Color.RED)
            config.setSingleCropCutNeedTop(true)
            ImagePicker.takePhotoAndCrop(activity, WeChatPresenter(), config,
                object : OnImagePickCompleteListener {
                    override fun onImagePickComplete(items: ArrayList<ImageItem>?) {
                        // Each returned item contributes its cropped path rather than its original
                        // path.
                        for (imageItem in items!!) {
                            choiceImgList.add(imageItem.cropUrl)
                        }
                        uploadUserAvatar(choiceImgList)
                    }
                })

        }

        findViewById<TextView>(R.id.txt_choice_album).setOnClickListener {

            // This flag is set on the presenter class, not on an instance, so the change also
            // holds for later picker uses.
            WeChatPresenter.isAutoJumpCompressImageActivity = false

            // The album picker is limited to still images with GIF filtered out, and it crops with
            // the same square settings as the camera path.
            ImagePicker.withMulti(WeChatPresenter())
                .mimeTypes(MimeType.ofImage())
                .filterMimeTypes(MimeType.GIF)
                .cropSaveInDCIM(false)
                .setCropRatio(1, 1)
                .cropRectMinMargin(0)
                .cropStyle(1)
                .cropGapBackgroundColor(Color.RED)
                .setSingleCropCutNeedTop(true)
                .crop(activity, object : OnImagePickCompleteListener {
                    override fun onImagePickComplete(items: ArrayList<ImageItem>?) {
                        LogUtils.e(items!![0].cropUrl)
                        // Only the first returned item is used here.
                        choiceImgList.add(items[0].cropUrl)
                        LogUtils.e(choiceImgList)
                        uploadUserAvatar(choiceImgList)
                    }
                })
        }
    }

    /**
     * PS:上传用户头像
     *
     * @param choiceImgList 选择的图片路径
     */
    fun uploadUserAvatar(choiceImgList: MutableList<String>) {
        val parts= mutableListOf<MultipartBody.Part>()
        // The sheet closes before any parts are built, so it is gone by the time the view model
        // starts the upload.
        dismiss()
        for (str in choiceImgList){
            val imgFile = File(str)
            // Each file is sent as application/octet-stream under the form field "files" with its
            // own file name, and okhttp reads the file only when the request body is written.
            val imageBody = imgFile.asRequestBody(
                "application/octet-stream".toMediaType())
            parts.add(
                MultipartBody.Part.createFormData("files",imgFile.name,imageBody)
            )
            viewModel.onPostUpload(parts)
        }
    }


    override fun getImplLayoutId(): Int = R.layout.popup_change_avatar


}
