/*
 * Shows a web page inside the help-center layout, with the title and address taken from the
 * launching intent. initView sets a default title and a back button that closes the screen.
 * initData then replaces that title with the "title" extra and loads the "agreement_url" extra
 * into the WebView when present.
 */
package com.velnetia.cat.activity.main

import android.app.Activity
import android.os.Bundle
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.velnetia.cat.R
import com.velnetia.cat.base.BaseActivity
import com.velnetia.cat.base.NoViewModel

class UserAgreementActivity : BaseActivity<NoViewModel>() {

    lateinit var activity: Activity

    override fun layoutId(): Int = R.layout.activity_help_center

    override fun initView(savedInstanceState: Bundle?) {
        activity = this
        setStatusBar(findViewById(R.id.layout_action_bar))
        findViewById<TextView>(R.id.txt_title).text = getString(R.string.help_center)
        findViewById<ImageView>(R.id.img_back).setOnClickListener {
            activity.finish()
        }
    }

    override fun initData() {
        val url = intent.getStringExtra("agreement_url")
        val title = intent.getStringExtra("title")
        // A missing "title" extra leaves the bar blank rather than keeping the help-center title
        // set in initView.
        findViewById<TextView>(R.id.txt_title).text = title
        // WebView ignores a null url, so nothing is loaded without one
        url?.let { findViewById<WebView>(R.id.wb_help_center).loadUrl(it) }
    }
}
