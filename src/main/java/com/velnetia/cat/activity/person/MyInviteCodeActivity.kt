/*
 * Fills an invitation screen with invitee data fetched through PersonViewModel and lets the user
 * copy or share the invitation code or open related screens. initView stores the activity
 * reference and wires the fixed click handlers. initData shows the loading indicator, starts the
 * first fetch and wires the income button. startObserve binds the LiveData results: each invitees
 * response redraws the code, friend counts, income figures and inviter card, and a successful
 * transfer response starts a new fetch so the numbers refresh.
 */
package com.velnetia.cat.activity.person

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.SPUtils
import com.bumptech.glide.Glide
import com.lxj.xpopup.XPopup
import com.velnetia.cat.R
import com.velnetia.cat.base.BaseActivity
import com.velnetia.cat.popup.IncomeTransferBalancePopup
import com.velnetia.cat.popup.IncomeTransferBalanceSuccPopup
import com.velnetia.cat.utils.ToastUtils
import com.velnetia.cat.view.CircleImage
import com.velnetia.cat.viewmodel.person.PersonViewModel

class MyInviteCodeActivity : BaseActivity<PersonViewModel>() {

    /**
     * Assigned first thing in initView; click handlers, popups and the Glide load read it, so none
     * of them may run before initView.
     */
    lateinit var activity: Activity
    override fun layoutId(): Int {
        return R.layout.activity_my_invite_code
    }

    /**
     * Holds this placeholder until the first invitees response replaces it, so copying or sharing
     * before then uses the placeholder.
     */
    var invitationCode = "0123456"
    /**
     * Copied from each invitees response. It is the divisor for the income progress ratio and the
     * amount handed to the success popup after a transfer.
     */
    var incomeTransferBalanceAmount = 0.00
    /**
     * Set to true when the latest response has an inviter with a non-zero id, and to false
     * otherwise.
     */
    var havaInvitationFriend = true
    override fun initView(savedInstanceState: Bundle?) {
        activity = this
        findViewById<ImageView>(R.id.img_back).setOnClickListener {
            activity.finish()
        }
        val textView = findViewById<TextView>(R.id.txt_title)
        textView.text = getString(R.string.my_friend)

        // Moves the back arrow and title down by the status bar height so they are not drawn under
        // it.
        BarUtils.addMarginTopEqualStatusBarHeight(findViewById<ImageView>(R.id.img_back))
        BarUtils.addMarginTopEqualStatusBarHeight(findViewById<TextView>(R.id.txt_title))

        findViewById<ConstraintLayout>(R.id.cl_friend_num_hint).setOnClickListener {
            ActivityUtils.startActivity(MyInviteFriendActivity::class.java)
        }
        findViewById<ConstraintLayout>(R.id.cl_all_income).setOnClickListener {
            ActivityUtils.startActivity(FriendIncomeActivity::class.java)
        }
        findViewById<Button>(R.id.btn_get_friend).setOnClickListener {
            XPopup.Builder(activity).asCustom(ShareInviteCodePopup(activity,invitationCode)).show()
        }
        // Tapping the code card copies the current invitationCode value to the system clipboard as
        // plain text.
        findViewById<ConstraintLayout>(R.id.cl_my_invite_code).setOnClickListener {
            //复制邀请码
            val cm = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            // 将文本内容放到系统剪贴板里。
            cm.setPrimaryClip(ClipData.newPlainText("领财猫邀请码", invitationCode))
            ToastUtils.showShort("邀请码已经复制到粘贴板")
        }
        findViewById<Button>(R.id.btn_add_invite_people).setOnClickListener {
            ActivityUtils.startActivity(InputInvitationCodeActivity::class.java)
        }

    }

    /**
     * Fetches again on every resume so the screen shows changes made in screens launched from
     * here, such as entering an inviter code.
     */
    override fun onResume() {
        super.onResume()
        viewModel.getMyInvitees()
    }

    override fun initData() {
        // The loading indicator is dismissed either by the invitees observer or by the exception
        // observer.
        showLoading()
        viewModel.getMyInvitees()
        findViewById<Button>(R.id.btn_get_income).setOnClickListener {
            // The transfer popup cannot be closed by the back key or an outside tap. It receives
            // the view model, and the transfer result comes back through
            // respIncomeTransferBalance.
            XPopup.Builder(activity).dismissOnBackPressed(false).dismissOnTouchOutside(false).asCustom(IncomeTransferBalancePopup(activity,viewModel)).show()
        }
    }

    override fun startObserve() {
        // On an exception, hides the loading indicator and passes the exception to onError.
        viewModel.mException.observe(this, Observer {
            it?.let {
                dismissLoading()
                onError(it)
            }
        })
        viewModel.run {
            respGetMyInvitees.observe(this@MyInviteCodeActivity, Observer {
                invitationCode = "${it.invitationCode}"
                findViewById<TextView>(R.id.txt_invite_code).text = invitationCode
                // Saves the code under the key invitationCode in the userAuthInfo preferences file
                // so it can be read outside this screen.
                SPUtils.getInstance("userAuthInfo").put("invitationCode", invitationCode)
                findViewById<TextView>(R.id.txt_friend_num).text = "${it.friendsCount}"
                findViewById<TextView>(R.id.txt_current_friend).text =
                    "(当前已扩散好友：" + it.friendsCount + "人)"

                // Formats with two decimals in the default locale, e.g. 3.5 becomes "3.50".
                findViewById<TextView>(R.id.txt_all_income1).text =
                    String.format("%.2f", it.friendIncomeAmount) + " 元"
                findViewById<TextView>(R.id.txt_all_income).text =
                    String.format("%.2f", it.friendIncomeAmount)

                findViewById<TextView>(R.id.txt_current_friend_money).text =
                    String.format("%.2f", it.inCome)
                incomeTransferBalanceAmount = it.incomeTransferBalanceAmount
                // The ratio drives both the progress bar and the button state. With inCome 5 and a
                // threshold of 10 the ratio is 0.5, which gives progress 50 and a disabled button.
                // With inCome 30 the ratio is 3.0 and the progress is set to 300, which
                // ProgressBar clamps to its max.
                val incomeRatio = it.inCome / incomeTransferBalanceAmount
                findViewById<ProgressBar>(R.id.progressbar_income).progress =
                    (incomeRatio * 100).toInt()
                // At a ratio of 1 or more the button becomes active and uses the gradient
                // background; below 1 it shows the converting hint and stays disabled.
                if (incomeRatio >= 1) {
                    findViewById<Button>(R.id.btn_get_income).background =
                        getDrawable(R.drawable.shape_agree_button_gradient)
                    findViewById<Button>(R.id.btn_get_income).text = getString(R.string.get)
                    findViewById<Button>(R.id.btn_can_get_income).visibility = View.VISIBLE
                    // The badge shows the ratio truncated to a whole number, e.g. a ratio of 3.7
                    // shows "3".
                    findViewById<Button>(R.id.btn_can_get_income).text =
                        "${incomeRatio.toInt()}"
                    findViewById<Button>(R.id.btn_get_income).isEnabled = true
                } else {
                    findViewById<Button>(R.id.btn_get_income).background =
                        getDrawable(R.drawable.shape_converting)
                    findViewById<Button>(R.id.btn_get_income).text =
                        getString(R.string.converting_hint)
                    findViewById<Button>(R.id.btn_can_get_income).visibility = View.GONE
                    findViewById<Button>(R.id.btn_get_income).isEnabled = false
                }
                findViewById<TextView>(R.id.txt_today_friend_income).text =
                    String.format("%.2f", it.toDayFriendIncomeAmount)
                findViewById<TextView>(R.id.txt_friend_active_num).text = "${it.activeNum}人）"
                // An inviter id of 0 means the user has no inviter, so the avatar and count are
                // hidden and the button to add an inviter is shown instead.
                if (it.myInvitees.id != 0L) {
                    // Html.fromHtml renders the font tag so only the user count appears in the
                    // highlight colour.
                    val message = "他邀请的好友<font color='#E14F44'>" + it.myInvitees.userCount + "</font>人"
                    findViewById<TextView>(R.id.txt_invite_people_invite).text =
                        Html.fromHtml(message)
                    findViewById<TextView>(R.id.my_invite_people_name).text = it.myInvitees.name
                    findViewById<CircleImage>(R.id.my_invite_people_avatar).visibility =
                        View.VISIBLE
                    findViewById<Button>(R.id.btn_add_invite_people).visibility =
                        View.GONE
                    findViewById<TextView>(R.id.txt_invite_people_invite).visibility =
                        View.VISIBLE
                    // Shows the default avatar until the inviter's picture loads.
                    Glide.with(activity).load(it.myInvitees.picture)
                        .placeholder(
                            R.mipmap.ic_avater
                        ).into(findViewById<CircleImage>(R.id.my_invite_people_avatar))
                    havaInvitationFriend = true
                } else {
                    havaInvitationFriend = false
                    findViewById<CircleImage>(R.id.my_invite_people_avatar).visibility =
                        View.GONE
                    findViewById<Button>(R.id.btn_add_invite_people).visibility =
                        View.VISIBLE
                    findViewById<TextView>(R.id.txt_invite_people_invite).visibility =
                        View.GONE
                    findViewById<TextView>(R.id.my_invite_people_name).text = "暂无邀请人"
                }
                dismissLoading()
            })

            respIncomeTransferBalance.observe(
                this@MyInviteCodeActivity,
                Observer {
                    // A code of 200 means the transfer succeeded: the data is fetched again and
                    // the success popup shows the threshold amount from the last response. Any
                    // other code shows the server message as a toast.
                    if (200 == it.code) {
                        viewModel.getMyInvitees()
                        XPopup.Builder(activity).dismissOnBackPressed(false)
                            .dismissOnTouchOutside(false).asCustom(
                                IncomeTransferBalanceSuccPopup(
                                    activity,
                                    incomeTransferBalanceAmount
                                )
                            ).show()
                    } else {
                        ToastUtils.showShort(it.msg)
                    }


                })
            // Shows each non-null error message as a short toast; the loading indicator is left as
            // it is.
            errorMsg.observe(
                this@MyInviteCodeActivity,
                Observer {
                    it?.let {
                        ToastUtils.showShort(it)
                    }
                })
        }
    }
}
