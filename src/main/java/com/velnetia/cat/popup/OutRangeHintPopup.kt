/*
 * Hint dialog whose share button hands off to ShareInviteCodePopup for the given invitation code,
 * while the back image simply dismisses it.
 */
package com.velnetia.cat.popup

import android.app.Activity
import android.widget.Button
import android.widget.ImageView
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView
import com.velnetia.cat.R
import com.velnetia.cat.activity.person.ShareInviteCodePopup

class OutRangeHintPopup(
        var activity: Activity,
        var invitationCode: String
) : CenterPopupView(activity) {

    override fun getImplLayoutId(): Int {
        return R.layout.popup_out_range_hint
    }

    override fun onCreate() {
        findViewById<ImageView>(R.id.img_back).setOnClickListener {
            dismiss()
        }
        findViewById<Button>(R.id.btn_share).setOnClickListener {
            // The share popup is built in the dismissWith callback, so it only opens once this
            // dialog has finished closing.
            dismissWith {
                XPopup.Builder(activity).asCustom(ShareInviteCodePopup(activity, invitationCode)).show()
            }
        }
    }
}
