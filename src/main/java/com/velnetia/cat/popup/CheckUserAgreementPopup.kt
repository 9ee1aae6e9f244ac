/*
 * Centered popup that shows an agreement hint string in which two bracketed titles become tappable
 * links. Each link is a ClickableSpan placed over the title's position in the string resource.
 * Tapping a link opens UserAgreementActivity with a title extra and a page URL built from
 * Config.BASE_URL. Both links are painted orange-red with no underline, and LinkMovementMethod is
 * set on the TextView so that taps reach the spans.
 */
package com.velnetia.cat.popup

import android.app.Activity
import android.content.Intent
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.lxj.xpopup.core.CenterPopupView
import com.velnetia.cat.R
import com.velnetia.cat.activity.main.UserAgreementActivity
import com.velnetia.cat.config.Config

/**
 * PS:查看用户协议 Popup
 */
class CheckUserAgreementPopup(var activity: Activity) : CenterPopupView(activity) {


    override fun onCreate() {
        // The link ranges are found by searching this resource text, so the string must contain
        // both bracketed titles exactly as written.
        val agreeText = context.getString(R.string.agree_use_argment_hint)
        val ssb = SpannableStringBuilder()
        ssb.append(agreeText)
        // 用户协议可点击字体处理
        ssb.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                activity.startActivity(
                    Intent(activity, UserAgreementActivity::class.java).apply {
                        putExtra("title", activity.getString(R.string.user_agreement2))
                        putExtra("agreement_url", "${Config.BASE_URL}/userAccess.html")
                    }
                )
            }
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                // This replaces the default link color, and turning the underline off makes the
                // link look like plain colored text.
                ds.color = this@CheckUserAgreementPopup.resources.getColor(R.color.color_orange_red)
                ds.isUnderlineText = false
            }
        }, agreeText.indexOf("《用户协议》"), agreeText.indexOf("《用户协议》") + 6,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        findViewById<TextView>(R.id.txt_user_argment_hint).text = ssb
        // 隐私政策可点击字体处理
        ssb.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                activity.startActivity(
                    Intent(activity, UserAgreementActivity::class.java).apply {
                        putExtra("title", activity.getString(R.string.privacy_agreement))
                        putExtra("agreement_url",
                            "${Config.BASE_URL}/privacyPolicy.html")
                    }
                )
            }
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = this@CheckUserAgreementPopup.resources.getColor(R.color.color_orange_red)
                ds.isUnderlineText = false
            }
        }, agreeText.indexOf("《隐私政策》"), agreeText.indexOf("《隐私政策》") + 6,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Without LinkMovementMethod the TextView does not pass taps to its ClickableSpans.
        with(findViewById<TextView>(R.id.txt_user_argment_hint)) {
            movementMethod = LinkMovementMethod.getInstance()
            text = ssb
        }
    }


    override fun getImplLayoutId() = R.layout.popup_check_user_agreement
}
