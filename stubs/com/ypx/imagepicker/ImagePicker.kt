// Stand-in for ImagePicker (com.ypx.imagepicker): the library is not served by any registry reachable
// here. Instead of its own picker screens it hands the choice to the system: the document picker
// (ACTION_GET_CONTENT, several images when maxCount > 1, the camera offered beside it with
// showCamera) or the camera (ACTION_IMAGE_CAPTURE), through a headless fragment. Each chosen image is
// copied into the app's cache and handed back as an ImageItem; crop() and takePhotoAndCrop() also
// crop it (see CropConfig). Column count, preview, single-pick, original and crop-screen options
// shape the library's own screens and are taken without effect.
package com.ypx.imagepicker

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.ypx.imagepicker.bean.ImageItem
import com.ypx.imagepicker.bean.MimeType
import com.ypx.imagepicker.bean.selectconfig.CropConfig
import com.ypx.imagepicker.data.OnImagePickCompleteListener
import com.ypx.imagepicker.presenter.IPickerPresenter
import java.io.File

object ImagePicker {
    @JvmStatic
    fun withMulti(presenter: IPickerPresenter) = MultiPickerBuilder(presenter)

    @JvmStatic
    fun takePhotoAndCrop(activity: Activity, presenter: IPickerPresenter, cropConfig: CropConfig, listener: OnImagePickCompleteListener) =
        PickerFragment.start(activity, PickRequest(presenter, listener, 1, MimeType.ofImage(), camera = true, gallery = false, crop = cropConfig))
}

class MultiPickerBuilder internal constructor(private val presenter: IPickerPresenter) {
    private var maxCount = 9
    private var mimeTypes: Set<MimeType> = MimeType.ofImage()
    private var camera = false
    private val cropConfig = CropConfig()

    fun setMaxCount(count: Int) = apply { maxCount = count }
    fun mimeTypes(types: Set<MimeType>) = apply { mimeTypes = types }
    fun filterMimeTypes(vararg types: MimeType) = apply { mimeTypes = mimeTypes - types.toSet() }
    fun showCamera(show: Boolean) = apply { camera = show }
    fun setColumnCount(count: Int) = this
    fun setPreview(preview: Boolean) = this
    fun setVideoSinglePick(single: Boolean) = this
    fun setSinglePickWithAutoComplete(autoComplete: Boolean) = this
    fun setOriginal(original: Boolean) = this
    fun setDefaultOriginal(original: Boolean) = this
    fun cropSaveInDCIM(inDCIM: Boolean) = apply { cropConfig.saveInDCIM = inDCIM }
    fun setCropRatio(x: Int, y: Int) = apply { cropConfig.setCropRatio(x, y) }
    fun cropRectMinMargin(margin: Int) = this
    fun cropStyle(style: Int) = this
    fun cropGapBackgroundColor(color: Int) = this
    fun setSingleCropCutNeedTop(needTop: Boolean) = apply { cropConfig.setSingleCropCutNeedTop(needTop) }

    /** Lets the user choose up to maxCount images. */
    fun pick(activity: Activity, listener: OnImagePickCompleteListener) =
        PickerFragment.start(activity, PickRequest(presenter, listener, maxCount, mimeTypes, camera, true, null))

    /** Lets the user choose one image, and crops it. */
    fun crop(activity: Activity, listener: OnImagePickCompleteListener) =
        PickerFragment.start(activity, PickRequest(presenter, listener, 1, mimeTypes, camera, true, cropConfig))
}

internal class PickRequest(
    val presenter: IPickerPresenter, val listener: OnImagePickCompleteListener, val maxCount: Int,
    val mimeTypes: Set<MimeType>, val camera: Boolean, val gallery: Boolean, val crop: CropConfig?
)

/** Starts the system's picker or camera and turns its answer into ImageItems. */
internal class PickerFragment : Fragment() {
    private var request: PickRequest? = null
    private var photoUri: Uri? = null

    private fun launch(request: PickRequest) {
        this.request = request
        val resolver = requireContext().contentResolver
        val camera = if (!request.camera) null else Intent(MediaStore.ACTION_IMAGE_CAPTURE).also { intent ->
            photoUri = try { resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues()) } catch (e: Exception) { null }
            photoUri?.let { intent.putExtra(MediaStore.EXTRA_OUTPUT, it) }
        }
        val intent = if (!request.gallery) camera!! else {
            val get = Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_MIME_TYPES, request.mimeTypes.map { it.mimeTypeName }.toTypedArray())
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, request.maxCount > 1)
            if (camera == null) get else Intent.createChooser(get, null).putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(camera))
        }
        @Suppress("DEPRECATION")
        startActivityForResult(intent, REQUEST_CODE)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val request = request
        val app = requireContext().applicationContext
        val host = requireActivity()
        parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        val uris = mutableListOf<Uri>()
        data?.clipData?.let { clip -> for (i in 0 until clip.itemCount) uris += clip.getItemAt(i).uri }
        if (uris.isEmpty()) data?.data?.let { uris += it }
        val thumbnail = data?.extras?.get("data") as? Bitmap
        // The camera wrote into photoUri when the answer names nothing else; an unused photoUri is dropped.
        photoUri?.takeIf { resultCode == Activity.RESULT_OK && uris.isEmpty() && thumbnail == null }?.let { uris += it }
        photoUri?.takeIf { it !in uris }?.let { app.contentResolver.delete(it, null, null) }
        if (request == null || resultCode != Activity.RESULT_OK) return
        Thread {
            val items = ArrayList<ImageItem>()
            val allowed = request.mimeTypes.map { it.mimeTypeName }
            uris.forEachIndexed { i, uri -> copyOf(app, uri, i)?.takeIf { it.mimeType in allowed }?.let { items += it } }
            if (thumbnail != null) items += saved(thumbnail, File(dir(app, "imagepicker"), "photo_${System.currentTimeMillis()}.jpg"))
            // Unlike the library, which calls overMaxCountTip as the user tries to select past
            // maxCount in its own grid, this stub lets the system picker return any number, keeps
            // the first maxCount and calls the tip once, after the choice is made.
            val over = items.size > request.maxCount
            val chosen = ArrayList(items.take(request.maxCount))
            request.crop?.let { config -> chosen.forEach { it.cropUrl = crop(app, it.path, config) } }
            Handler(Looper.getMainLooper()).post {
                if (over) request.presenter.overMaxCountTip(host, request.maxCount)
                if (chosen.isNotEmpty()) request.listener.onImagePickComplete(chosen)
            }
        }.start()
    }

    companion object {
        private const val REQUEST_CODE = 0x1D70

        fun start(activity: Activity, request: PickRequest) {
            val fragment = PickerFragment()
            (activity as FragmentActivity).supportFragmentManager.beginTransaction().add(fragment, "ImagePicker").commitNow()
            fragment.launch(request)
        }

        private fun dir(context: Context, name: String) = File(context.cacheDir, name).apply { mkdirs() }

        /** Copies the image behind [uri] into the cache; null if it can't be read. */
        private fun copyOf(context: Context, uri: Uri, index: Int): ImageItem? = try {
            val type = context.contentResolver.getType(uri) ?: "image/jpeg"
            val ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(type) ?: "jpg"
            val file = File(dir(context, "imagepicker"), "${System.currentTimeMillis()}_$index.$ext")
            context.contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
            ImageItem().apply { this.uri = uri.toString(); path = file.absolutePath; mimeType = type }
        } catch (e: Exception) {
            null
        }

        private fun saved(bitmap: Bitmap, file: File) = ImageItem().apply {
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            uri = Uri.fromFile(file).toString()
            path = file.absolutePath
            mimeType = "image/jpeg"
        }

        /** Crops the image at [path] to the config's ratio, upright, at most 2048 px a side; returns the crop's path. */
        private fun crop(context: Context, path: String, config: CropConfig): String {
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            File(path).inputStream().use { BitmapFactory.decodeStream(it, null, bounds) }
            var sample = 1
            while (maxOf(bounds.outWidth, bounds.outHeight) / sample > 2048) sample *= 2
            var bmp = File(path).inputStream().use { BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply { inSampleSize = sample }) } ?: return ""
            val degrees = when (ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)) {
                ExifInterface.ORIENTATION_ROTATE_90 -> 90f
                ExifInterface.ORIENTATION_ROTATE_180 -> 180f
                ExifInterface.ORIENTATION_ROTATE_270 -> 270f
                else -> 0f
            }
            if (degrees != 0f) bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.width, bmp.height, Matrix().apply { postRotate(degrees) }, true)
            var w = bmp.width
            var h = bmp.height
            if (config.ratioX > 0 && config.ratioY > 0) {
                if (w * config.ratioY > h * config.ratioX) w = h * config.ratioX / config.ratioY else h = w * config.ratioY / config.ratioX
            }
            val top = if (config.cutNeedTop) 0 else (bmp.height - h) / 2
            val cropped = Bitmap.createBitmap(bmp, (bmp.width - w) / 2, top, w, h)
            val out = if (config.saveInDCIM) context.getExternalFilesDir(Environment.DIRECTORY_DCIM) ?: dir(context, "crop") else dir(context, "crop")
            return saved(cropped, File(out, "crop_${System.currentTimeMillis()}.jpg")).path
        }
    }
}
