/*
 * Shows JavaScript alert and confirm calls as XPopup confirm dialogs that cannot be dismissed by
 * an outside tap or back, drives a progress bar from page load progress, and answers file-chooser
 * requests by launching an image picker. Both file-chooser paths store their callback in companion
 * fields and start the picker with REQUEST_FILE_PICKER, so whoever receives that activity result
 * has to pick the matching callback and deliver the chosen Uri.
 */
package com.velnetia.cat.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ProgressBar

import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnCancelListener
import com.lxj.xpopup.interfaces.OnConfirmListener

class OpenFileWebChromeClient(var activity: Activity,var pb_webview:ProgressBar) : WebChromeClient() {

    /**
     * Returning true tells WebView the dialog is handled here, so the JsResult is settled only by
     * the popup's confirm or cancel button.
     */
    override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
        XPopup.Builder(activity).dismissOnTouchOutside(false).dismissOnBackPressed(false)
            .asConfirm(
                "提示", message,
                OnConfirmListener { result!!.confirm() },
                OnCancelListener { result!!.cancel() })
            .show()
        return true
    }

    override fun onJsConfirm(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {

        // Same dialog as onJsAlert; confirm makes the page's confirm() return true, cancel makes
        // it return false.
        XPopup.Builder(activity).dismissOnTouchOutside(false).dismissOnBackPressed(false)
            .asConfirm(
                "提示", message,
                OnConfirmListener { result!!.confirm() },
                OnCancelListener { result!!.cancel() })
            .show()
        return true
    }

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
        // At 100 the bar is hidden; any other value shows it again, so a new load after completion
        // brings the bar back.
        if (newProgress == 100) {
            pb_webview.visibility = View.GONE
        } else {
            pb_webview.visibility = View.VISIBLE
            pb_webview.progress = newProgress
        }
    }


    @Deprecated("")
    override fun openFileChooser(filePathCallback: ValueCallback<Uri>, acceptType: String?, capture: String?) {
        // Legacy single-Uri callback, kept apart from the array callback used by
        // onShowFileChooser.
        mFilePathCallback = filePathCallback
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "image/*"
        activity.startActivityForResult(
            Intent.createChooser(intent, "File Chooser"),
            REQUEST_FILE_PICKER
        )
    }

    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: FileChooserParams?
    ): Boolean {
        // Overwrites any callback still pending from an earlier request.
        mFilePathCallbacks = filePathCallback
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "image/*"
        activity.startActivityForResult(
            Intent.createChooser(intent, "File Browser"),
            REQUEST_FILE_PICKER
        )

        // True means this client has taken filePathCallback and it has to be invoked later, with
        // null if the user picks nothing.
        return true
    }

    companion object {
        val REQUEST_FILE_PICKER = 1
        /**
         * Static so the callbacks outlive this client instance and can be reached alongside
         * REQUEST_FILE_PICKER.
         */
        var mFilePathCallback: ValueCallback<Uri>? = null
        var mFilePathCallbacks: ValueCallback<Array<Uri>>? = null
    }
}
