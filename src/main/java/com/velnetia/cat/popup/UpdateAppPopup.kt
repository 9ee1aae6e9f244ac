/*
 * Presents an update dialog with the new version and release notes, then downloads, verifies and
 * installs the new package. Tapping update deletes any leftover file and asks the popup's own
 * MainViewModel for the download. The response arrives on mNewApk and goes to
 * WriteResponseBodyToDisk with a listener whose callbacks drive the button, progress bar and
 * status label. Every failure path sets appUpdateError, which the skip link checks before
 * recording the version as skipped.
 */
package com.velnetia.cat.popup

import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.PathUtils
import com.blankj.utilcode.util.SPUtils
import com.lxj.xpopup.core.CenterPopupView
import com.velnetia.cat.R
import com.velnetia.cat.utils.DownloadApkListener
import com.velnetia.cat.utils.WriteResponseBodyToDisk
import com.velnetia.cat.viewmodel.main.MainViewModel
import kotlinx.coroutines.cancel
import java.io.File

/**
 * appIsForce hides the skip link, and mD5Str is the expected hash the finished file must match,
 * ignoring letter case.
 */
class UpdateAppPopup(
    var activity: Activity,
    var appUpgradeVersion: String,
    var upgradeContent: String,
    var downloadUrl: String,
    var appIsForce: Boolean,
    var mD5Str: String
) : CenterPopupView(activity) {

    /**
     * Set by the error callback, the errorMsg observer and a hash mismatch, and never cleared, so
     * after any failure the skip link closes the dialog without storing the version.
     */
    var appUpdateError = false

    /**
     * Created by the popup itself rather than through a ViewModelProvider, so only onDismiss below
     * cancels its scope.
     */
    val viewModel: MainViewModel = MainViewModel()

    var userAuthInfoSP = SPUtils.getInstance("userAuthInfo")

    override fun onCreate() {
        super.onCreate()
        findViewById<TextView>(R.id.txt_update_version).text = "版本更新：V$appUpgradeVersion"
        val tvContent = LayoutInflater.from(context)
            .inflate(R.layout.item_permissions, findViewById(R.id.ll_update_content), false) as TextView
        tvContent.gravity = Gravity.LEFT
        tvContent.textSize = 12F
        tvContent.text = upgradeContent
        findViewById<LinearLayout>(R.id.ll_update_content).addView(tvContent)

        if (appIsForce) {
            // INVISIBLE rather than GONE keeps the link's space, so the layout does not shift
            // between forced and optional updates.
            findViewById<TextView>(R.id.txt_next_update).visibility = View.INVISIBLE
        } else {
            findViewById<TextView>(R.id.txt_next_update).visibility = View.VISIBLE
        }

        findViewById<Button>(R.id.btn_update).setOnClickListener {
            val path: String = PathUtils.getExternalAppDownloadPath() + "/AmusingCat.apk"
            val file = File(path)
            if (file.exists()) {
                file.delete()
            }
            // The result is not returned here; it comes back through the mNewApk or errorMsg
            // observers registered in startObserve.
            viewModel.downloadNewApk(downloadUrl)
        }

        findViewById<TextView>(R.id.txt_next_update).setOnClickListener {
            // After a failure the version is not stored under skipUpdateVersion, so a broken
            // download does not count as declining the update.
            if (!appUpdateError) {
                userAuthInfoSP.put("skipUpdateVersion", appUpgradeVersion)
            }
            dismiss()
        }

        // Registered after the layout is set up, because every callback looks its views up with
        // findViewById.
        startObserve()
    }

    private fun startObserve() {
        with(viewModel) {
            // observeForever is not tied to a lifecycle, so each emitted value, including those
            // from retries, starts another WriteResponseBodyToDisk with a fresh listener.
            mNewApk.observeForever {
                WriteResponseBodyToDisk(it, viewModelScope, object : DownloadApkListener {
                    override fun onStart() {
                        // Resetting to zero makes a retry start from an empty bar instead of the
                        // previous run's value.
                        findViewById<Button>(R.id.btn_update).visibility =  View.INVISIBLE
                        findViewById<ProgressBar>(R.id.pb_update).visibility =  View.VISIBLE
                        findViewById<ProgressBar>(R.id.pb_update).progress = 0
                        findViewById<TextView>(R.id.txt_update_progress).visibility =  View.VISIBLE
                    }

                    override fun onProgress(progress: Int) {
                        // Hidden during the download even when the update is optional.
                        findViewById<TextView>(R.id.txt_next_update).visibility =  View.INVISIBLE
                        // Progress only moves forward: with the bar at 40, a report of 35 is
                        // ignored and a report of 41 sets the bar and label to 41%.
                        if (progress > findViewById<ProgressBar>(R.id.pb_update).progress){
                            findViewById<ProgressBar>(R.id.pb_update).progress = progress
                            findViewById<TextView>(R.id.txt_update_progress).text = "$progress%"
                        }
                    }

                    override fun onFinish(path: String) {
                        findViewById<Button>(R.id.btn_update).visibility =  View.VISIBLE
                        findViewById<ProgressBar>(R.id.pb_update).visibility =  View.GONE
                        findViewById<Button>(R.id.btn_update).text = "立即安装"
                        // The comparison ignores case, so an expected hash in lowercase or
                        // uppercase hex matches either way.
                        if(FileUtils.getFileMD5ToString(path).equals(mD5Str, true)){
                            AppUtils.installApp(path)
                            // Installation starts at once, and the button is rebound so the user
                            // can launch the installer again from the same file, which also closes
                            // the dialog.
                            findViewById<Button>(R.id.btn_update).setOnClickListener {
                                AppUtils.installApp(path)
                                dismiss()
                            }
                        } else {
                            // On a hash mismatch the bar is hidden and the button and label show a
                            // retry message. The skip link reappears with a contact hint, and the
                            // button is rebound to repeat the delete-and-download step of the
                            // first click handler.
                            findViewById<ProgressBar>(R.id.pb_update).progressDrawable = activity.getDrawable(R.drawable.pb_update_app)
                            findViewById<TextView>(R.id.txt_update_progress).setTextColor(activity.resources.getColor(R.color.white))
                            findViewById<TextView>(R.id.txt_update_progress).text = "校验失败，请重试"
                            findViewById<Button>(R.id.btn_update).visibility =  View.VISIBLE
                            findViewById<ProgressBar>(R.id.pb_update).visibility =  View.GONE
                            findViewById<Button>(R.id.btn_update).text = "校验失败，请重试"
                            findViewById<TextView>(R.id.txt_next_update).visibility =  View.VISIBLE
                            findViewById<TextView>(R.id.txt_next_update).setTextColor(context.resources.getColor(R.color.color_text_blure))
                            findViewById<TextView>(R.id.txt_next_update).text = "有问题？请联系客服"
                            appUpdateError = true
                            findViewById<Button>(R.id.btn_update).setOnClickListener {
                                val path: String = PathUtils.getExternalAppDownloadPath() + "/AmusingCat.apk"
                                val file = File(path)
                                if (file.exists()) {
                                    file.delete()
                                }
                                viewModel.downloadNewApk(downloadUrl)
                            }
                        }
                    }

                    override fun onError(msg: String) {
                        // Unlike a hash mismatch, this path neither touches the update button nor
                        // rebinds it.
                        findViewById<ProgressBar>(R.id.pb_update).progressDrawable = context.getDrawable(R.drawable.pb_update_app_error)
                        findViewById<TextView>(R.id.txt_update_progress).setTextColor(context.resources.getColor(R.color.color_txt))
                        findViewById<TextView>(R.id.txt_update_progress).text = "更新失败"
                        findViewById<TextView>(R.id.txt_next_update).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.txt_next_update).setTextColor(context.resources.getColor(R.color.color_text_blure))
                        findViewById<TextView>(R.id.txt_next_update).text = "有问题？请联系客服"
                        appUpdateError = true
                    }

                })
            }

            errorMsg.observeForever {
                // Mirrors onError, for failures the view model reports through errorMsg instead of
                // through the download listener.
                findViewById<ProgressBar>(R.id.pb_update).progressDrawable = context.getDrawable(R.drawable.pb_update_app_error)
                findViewById<TextView>(R.id.txt_update_progress).setTextColor(context.resources.getColor(R.color.color_txt))
                findViewById<TextView>(R.id.txt_update_progress).text = "更新失败"
                findViewById<TextView>(R.id.txt_next_update).visibility = View.VISIBLE
                findViewById<TextView>(R.id.txt_next_update).setTextColor(context.resources.getColor(R.color.color_text_blure))
                findViewById<TextView>(R.id.txt_next_update).text = "有问题？请联系客服"
                appUpdateError = true
            }
        }
    }

    override fun onDismiss() {
        super.onDismiss()
        // Each popup is shown once: its download and the callbacks it feeds end with it.
        viewModel.viewModelScope.cancel()
    }

    override fun getImplLayoutId(): Int {
        return R.layout.popup_update_app
    }

}
