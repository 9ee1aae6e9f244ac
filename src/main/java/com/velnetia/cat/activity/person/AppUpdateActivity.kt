/*
 * Runs the app update screen: initData reads the update details from the launching intent and sets
 * up the update button, and clicking it asks the view model to download the package from url. Each
 * ResponseBody that arrives on mNewApk goes to WriteResponseBodyToDisk, whose listener callbacks
 * drive the progress bar, the percentage label and the button. When the write finishes, the file's
 * MD5 is compared with mD5Str, and only a match starts installation. A mismatch turns the button
 * into a retry that deletes the old package and downloads again. Failures from the writer and from
 * the view model's errorMsg both switch the bar to an error look.
 */
package com.velnetia.cat.activity.person

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.PathUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.velnetia.cat.R
import com.velnetia.cat.base.BaseActivity
import com.velnetia.cat.utils.DownloadApkListener
import com.velnetia.cat.utils.WriteResponseBodyToDisk
import com.velnetia.cat.viewmodel.main.MainViewModel
import java.io.File
import okhttp3.ResponseBody

class AppUpdateActivity : BaseActivity<MainViewModel>() {
    /**
     * Set in initView and used by the download callbacks to load drawables and colours, so
     * initView must run before any callback fires.
     */
    lateinit var activity: Activity
    var haveNewVersion = false
    lateinit var url: String
    lateinit var content: String
    lateinit var appVersion: String
    var isForce: Boolean = false
    /**
     * Expected checksum from the intent, compared in onFinish; it stays empty until initData runs.
     */
    var mD5Str = ""
    override fun layoutId(): Int {
        return R.layout.activity_app_update
    }

    override fun initView(savedInstanceState: Bundle?) {
        activity = this
        ScreenUtils.setPortrait(activity)
        val layoutActionBar: View = findViewById(R.id.layout_action_bar)
        setStatusBar(layoutActionBar)
        val txtTitle: TextView = findViewById(R.id.txt_title)
        txtTitle.text = getString(R.string.app_update)
        val imgBack: ImageView = findViewById(R.id.img_back)
        imgBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                this@AppUpdateActivity.finish()
            }

        })
        val txtCurrentVersion: TextView = findViewById(R.id.txt_current_version)
        // For a version name of 1.2.3 the label reads 当前版本V1.2.3.
        txtCurrentVersion.text = "当前版本V" + AppUtils.getAppVersionName()
    }

    override fun initData() {
        haveNewVersion = intent.getBooleanExtra("haveNewVersion", false)
        // Each string extra is forced with !!, so launching without appVersion, url, content or
        // mD5Str throws NullPointerException here.
        appVersion = intent.getStringExtra("appVersion")!!
        url = intent.getStringExtra("url")!!
        isForce = intent.getBooleanExtra("isForce", false)
        content = intent.getStringExtra("content")!!
        mD5Str = intent.getStringExtra("mD5Str")!!
        // Without a new version the hint text is hidden and the button only reports the current
        // state. Otherwise the hint names the target version: appVersion 2.0 gives 检测到最新版本为V2.0.
        if (!haveNewVersion) {
            val txtHavaNew: TextView = findViewById(R.id.txt_hava_new)
            txtHavaNew.visibility = View.GONE
            val btnUpdate: Button = findViewById(R.id.btn_update)
            btnUpdate.text = "已经是最新版本"
        } else {
            val btnUpdate: Button = findViewById(R.id.btn_update)
            btnUpdate.text = "更新最新版本"
            val txtHavaNew: TextView = findViewById(R.id.txt_hava_new)
            txtHavaNew.text = "检测到最新版本为V$appVersion"
        }
        val btnUpdate: Button = findViewById(R.id.btn_update)
        btnUpdate.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!haveNewVersion) {
                    ToastUtils.showShort("已经是最新版本")
                } else {
                    //删除已存在的旧安装包
                    var file = File(PathUtils.getExternalAppDownloadPath() + "/AmusingCat.apk")
                    // Clears any package left at the fixed download path before a new download is
                    // requested.
                    if (file.exists()) {
                        file.delete()
                    }
                    viewModel.downloadNewApk(url)
                }
            }

        })
    }

    override fun startObserve() {
        super.startObserve()
        // Each ResponseBody posted here starts a new write, run in the view model's scope, whose
        // listener below updates this screen.
        viewModel.mNewApk.observe(this, object : Observer<ResponseBody> {
            override fun onChanged(it: ResponseBody) {
                WriteResponseBodyToDisk(it, viewModel.viewModelScope,
                    object : DownloadApkListener {
                        // Hides the button while downloading and resets the bar to 0, so a retry
                        // starts from an empty bar.
                        override fun onStart() {
                            val btnUpdate: Button = findViewById(R.id.btn_update)
                            btnUpdate.visibility = View.INVISIBLE
                            val pbUpdate: ProgressBar = findViewById(R.id.pb_update)
                            pbUpdate.progress = 0
                            pbUpdate.visibility = View.VISIBLE
                            val txtUpdateProgress: TextView =
                                findViewById(R.id.txt_update_progress)
                            txtUpdateProgress.visibility = View.VISIBLE

                        }

                        override fun onProgress(progress: Int) {
                            val pbUpdate: ProgressBar = findViewById(R.id.pb_update)
                            // The bar and label only move forward: after 40, a later report of 35
                            // or 40 leaves both at 40%.
                            if (progress > pbUpdate.progress) {
                                pbUpdate.progress = progress
                                val txtUpdateProgress: TextView =
                                    findViewById(R.id.txt_update_progress)
                                txtUpdateProgress.text = progress.toString() + "%"
                            }

                        }

                        override fun onFinish(path: String) {
                            val btnUpdate: Button = findViewById(R.id.btn_update)
                            btnUpdate.visibility = View.VISIBLE
                            val pbUpdate: ProgressBar = findViewById(R.id.pb_update)
                            pbUpdate.visibility = View.GONE

                            btnUpdate.text = "立即安装"
                            // Logs the computed checksum of the written file.
                            LogUtils.e(FileUtils.getFileMD5ToString(path))
                            // 校验下载文件的MD5，一致才安装
                            if (FileUtils.getFileMD5ToString(path)
                                    .equals(mD5Str, true)
                            ) {
                                // Installs at once and rebinds the button, so the user can start
                                // the install again from the same path without downloading.
                                AppUtils.installApp(path)
                                btnUpdate.setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(v: View?) {
                                        AppUtils.installApp(path)
                                    }

                                })
                            } else {
                                // On a mismatch the bar gets a different drawable and the label
                                // and button show a retry message in white.
                                pbUpdate.progressDrawable =
                                    activity.getDrawable(R.drawable.pb_update_app2)
                                val txtUpdateProgress: TextView =
                                    findViewById(R.id.txt_update_progress)
                                txtUpdateProgress.setTextColor(activity.resources.getColor(R.color.white))
                                txtUpdateProgress.text = "校验失败，请重试"
                                btnUpdate.visibility = View.VISIBLE
                                pbUpdate.visibility = View.GONE

                                btnUpdate.text = "校验失败，请重试"
                                // The retry repeats the original click logic: it deletes the old
                                // package at the fixed path and downloads from url again. A new
                                // ResponseBody then restarts the whole flow through the mNewApk
                                // observer.
                                btnUpdate.setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(v: View?) {
                                        if (!haveNewVersion) {
                                            ToastUtils.showShort("已经是最新版本")
                                        } else {
                                            //删除已存在的旧安装包
                                            var file =
                                                File(PathUtils.getExternalAppDownloadPath() + "/AmusingCat.apk")
                                            if (file.exists()) {
                                                file.delete()
                                            }
                                            viewModel.downloadNewApk(url)
                                        }
                                    }

                                })
                            }

                        }

                        // Only the bar drawable and the label change here, to a fixed failure
                        // text; the text in msg is not shown.
                        override fun onError(msg: String) {
                            val pbUpdate: ProgressBar = findViewById(R.id.pb_update)
                            pbUpdate.progressDrawable =
                                activity.getDrawable(R.drawable.pb_update_app_error2)
                            val txtUpdateProgress: TextView =
                                findViewById(R.id.txt_update_progress)
                            txtUpdateProgress.setTextColor(activity.resources.getColor(R.color.color_txt))
                            txtUpdateProgress.text = "更新失败"
                        }

                    })
            }

        })

        // Errors reported by the view model get the same failure styling as onError, with the same
        // fixed label text instead of the error string.
        viewModel.errorMsg.observe(this, object : Observer<String> {
            override fun onChanged(it: String?) {
                val pbUpdate: ProgressBar = findViewById(R.id.pb_update)
                pbUpdate.progressDrawable =
                    activity.getDrawable(R.drawable.pb_update_app_error2)
                val txtUpdateProgress: TextView =
                    findViewById(R.id.txt_update_progress)
                txtUpdateProgress.setTextColor(activity.resources.getColor(R.color.color_txt))
                txtUpdateProgress.text = "更新失败"
            }

        })
    }
}
