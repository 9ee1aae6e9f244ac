/*
 * Lets the user pick a payout channel and a fixed amount, checks the account, and submits a
 * withdrawal through a confirmation popup. initView wires the two radio groups that set
 * withdrawal_method and withdrawal_money, and the debounced submit button. startObserve reacts to
 * PersonViewModel responses by refreshing the balance, the fee text and the first-withdrawal
 * options. The confirm popup is given the view model and the current fields, and its outcome is
 * handled here through respApplyMoney or errorMsg, which close the popup before reporting.
 */
package com.velnetia.cat.activity.person

import android.app.Activity
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ClickUtils
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.velnetia.cat.R
import com.velnetia.cat.base.BaseActivity
import com.velnetia.cat.popup.AliPayNotCertifiedPopup
import com.velnetia.cat.popup.WithdrawalConfirmPopup
import com.velnetia.cat.popup.WithdrawalSuccPopup
import com.velnetia.cat.utils.ToastUtils
import com.velnetia.cat.viewmodel.person.PersonViewModel
import kotlinx.android.synthetic.main.activity_money_withdrawal.*

class MoneyWithdrawalActivity : BaseActivity<PersonViewModel>() {
    lateinit var activity: Activity
    var userId: Long = 0
    // Chooses the fee unit shown by respGetSystem: 0 means a flat amount in yuan, 100 percent and
    // 1000 per mille. It is passed with withdrawRatio to the confirm popup, and these defaults
    // apply until getSystem answers.
    var withdrawScale = 100
    var withdrawRatio = 3.0
    var withdrawal_method = "weixin"
    // Fixed amount picked in rg_withdrawal_money, compared against balance before the confirm
    // popup may open.
    var withdrawal_money: Double = 20.00
    var isFirstWithdraw = false
    var balance: Double = 0.00
    var zfbOpentId: String? = null
    var telphone: String? = null
    // Starts false, so the submit button refuses every tap until respUserInfo copies the server's
    // enabled flag.
    var userEnabled = false
    // Assigned anew each time the submit checks pass, so it always refers to the most recent
    // confirm popup.
    lateinit var withdrawalConfirmPopup: BasePopupView

    override fun startObserve() {
        // Generic failures end the loading indicator before being handed to onError.
        viewModel.mException.observe(this) {
            it?.run {
                dismissLoading()
                onError(this)
            }
        }
        viewModel.respApplyMoney.observe(this) {
            dismissLoading()
            if (it.code == 200) {
                // The success popup is shown from dismissWith's callback, so it only appears after
                // the confirm popup has finished closing.
                if (withdrawalConfirmPopup.isShow) {
                    withdrawalConfirmPopup.dismissWith {
                        XPopup.Builder(activity)
                            .asCustom(WithdrawalSuccPopup(activity))
                            .show()
                    }
                } else {
                    XPopup.Builder(activity)
                        .asCustom(WithdrawalSuccPopup(activity))
                        .show()
                }
                // Reloading assets and user info after a payout updates the shown balance and the
                // first-withdrawal options.
                viewModel.getUserAssets()
                viewModel.getUserInfo()
            } else {
                if (withdrawalConfirmPopup.isShow) {
                    withdrawalConfirmPopup.dismissWith {
                        ToastUtils.showShort("提交失败，${it.msg},请尝试再次提交！")
                    }
                } else {
                    ToastUtils.showShort("提交失败，${it.msg},请尝试再次提交！")
                }
            }
        }
        viewModel.respUserAssets.observe(this) {
            // Shows the yen sign and two decimals, e.g. a balance of 12.5 becomes "¥ 12.50".
            txt_current_money.text = "${Html.fromHtml("&yen")} ${String.format("%.2f", it.balance)}"
            this.balance = it.balance
        }
        viewModel.respGetSystem.observe(this) {
            withdrawScale = it.withdrawScale
            withdrawRatio = it.withdrawRatio

            // Example: scale 100 with ratio 3.0 gives "3.0 %", and scale 1000 with ratio 5.0 gives
            // "5.0 ‰". Any other scale shows the fixed text "3%", while the stored values still go
            // to the popup.
            val withdrawScaleStr = when (withdrawScale) {
                0 -> {
                    "${withdrawRatio}" + " 元"
                }
                100 -> {
                    "${withdrawRatio}" + " %"
                }
                1000 -> {
                    "${withdrawRatio}" + " ‰"
                }
                else -> {
                    "3%"
                }
            }

            txt_withdrawal_hint3.text = "2.提现手续费为${withdrawScaleStr}，最低0.3元，首次提现免费。"
        }
        viewModel.errorMsg.observe(this) {
            if (it != null) {
                // An error containing this phrase clears the whole activity stack and opens
                // LoginActivity. Any other error is reported as a failed submission.
                if (it.contains("微信授权异常")) {
                    ToastUtils.showLong("微信授权失效，请前往重新授权登录")
                    ActivityUtils.finishAllActivities()
                    ActivityUtils.startActivity(LoginActivity::class.java)
                } else {
                    dismissLoading()
                    // the confirm popup only exists once a withdrawal has been started
                    if (::withdrawalConfirmPopup.isInitialized && withdrawalConfirmPopup.isShow) {
                        withdrawalConfirmPopup.dismissWith {
                            ToastUtils.showShort("提交失败，$it")
                        }
                    } else {
                        ToastUtils.showShort("提交失败，$it")
                    }
                    // Reloads after a failure so the balance and options on screen match the
                    // server again.
                    viewModel.getUserAssets()
                    viewModel.getUserInfo()
                }
            }
        }
        viewModel.respUserInfo.observe(this) {
            userId = it.id
            balance = it.balance
            txt_current_money.text = "${Html.fromHtml("&yen")} ${String.format("%.2f", balance)}"
            isFirstWithdraw = it.isFirstWithdraw
            zfbOpentId = it.zfbOpentId
            telphone = it.telphone


            // When isFirstWithdraw is true, the 0.30 option is hidden and 80 is offered. Checking
            // a button fires the group listener, so withdrawal_money follows it: 20.00 in this
            // branch, 0.30 in the other.
            if (isFirstWithdraw) {
                btn_first_free.visibility = View.GONE
                rb_withdrawal_money_03.visibility = View.GONE
                rb_withdrawal_money_20.isChecked = true
                rb_withdrawal_money_80.visibility = View.VISIBLE
            } else {
                btn_first_free.visibility = View.VISIBLE
                rb_withdrawal_money_03.visibility = View.VISIBLE
                rb_withdrawal_money_03.isChecked = true
                rb_withdrawal_money_80.visibility = View.GONE
            }
            dismissLoading()
            // Set on each user-info response, which also runs after every onResume.
            userEnabled = it.enabled
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_money_withdrawal
    }

    override fun initView(savedInstanceState: Bundle?) {
        activity = this
        BarUtils.addMarginTopEqualStatusBarHeight(layout_action_bar)

        // Loading stays visible until a user-info, apply or error response dismisses it.
        showLoading()

        img_back.setOnClickListener { this.finish() }
        txt_right.setOnClickListener {
            ActivityUtils.startActivity(MyMoneyActivity::class.java)
        }

        val rb_wechat = findViewById<RadioButton>(R.id.rb_wechat)
        // Checked before the listener is attached, so the listener does not run for this initial
        // state and withdrawal_method keeps its "weixin" default.
        rb_wechat.isChecked = true
        findViewById<RadioGroup>(R.id.rg_withdrawal_method).setOnCheckedChangeListener { radioGroup, checkedId ->
            when (checkedId) {
                R.id.rb_alipay -> {
                    withdrawal_method = "alipay"
                    // The selected channel gets the white icon variant. setBounds is required
                    // because setCompoundDrawables draws nothing for a drawable without bounds.
                    var drawable = resources.getDrawable(R.mipmap.ic_wechat)
                    drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                    rb_wechat.setCompoundDrawables(drawable, null, null, null)

                    drawable = resources.getDrawable(R.mipmap.ic_alipay_white)
                    drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                    rb_alipay.setCompoundDrawables(drawable, null, null, null)
                }
                R.id.rb_wechat -> {
                    withdrawal_method = "weixin"
                    var drawable = resources.getDrawable(R.mipmap.ic_wechat_white2)
                    drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                    rb_wechat.setCompoundDrawables(drawable, null, null, null)

                    drawable = resources.getDrawable(R.mipmap.ic_alipay)
                    drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                    rb_alipay.setCompoundDrawables(drawable, null, null, null)
                }
                else -> {
                    withdrawal_method = "weixin"
                }
            }
        }

        val rb_withdrawal_money_20 = findViewById<RadioButton>(R.id.rb_withdrawal_money_20)
        // Checked before the listener is attached, matching the 20.00 default of withdrawal_money.
        rb_withdrawal_money_20.isChecked = true
        rg_withdrawal_money.setOnCheckedChangeListener { flowRadioGroup, checkedId ->
            withdrawal_money = when (checkedId) {
                rb_withdrawal_money_03.id -> {
                    0.30
                }
                rb_withdrawal_money_20.id -> {
                    20.00
                }
                rb_withdrawal_money_50.id -> {
                    50.00
                }
                rb_withdrawal_money_80.id -> {
                    80.00
                }
                rb_withdrawal_money_100.id -> {
                    100.00
                }
                rb_withdrawal_money_200.id -> {
                    200.00
                }
                rb_withdrawal_money_500.id -> {
                    500.00
                }
                else -> 0.00
            }
        }
        //立即提现
        ClickUtils.applySingleDebouncing(btn_now_withdrawal, 1500L) {
            //判断用户状态
            if (!userEnabled) {
                ToastUtils.showLong("用户已禁用")
                return@applySingleDebouncing
            }

            //判断用户是否认证
            if (zfbOpentId.isNullOrEmpty()) {
                XPopup.Builder(activity)
                    .asCustom(AliPayNotCertifiedPopup(activity))
                    .show()
                return@applySingleDebouncing
            }

            // Uses the balance last loaded and the bare amount, without the fee. For example, a
            // balance of 20.00 with the 20 option passes.
            if (withdrawal_money > balance) {
                ToastUtils.showShort("余额不足，请选择较小的提现金额")
                return@applySingleDebouncing
            }

            // Back presses and outside taps cannot close this popup, so it stays open until an
            // observer dismisses it on the result. The 1500 ms debounce on the button stops
            // repeated taps from opening several popups.
            withdrawalConfirmPopup = XPopup.Builder(activity)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .asCustom(
                    WithdrawalConfirmPopup(
                        activity,
                        userId,
                        withdrawal_method,
                        withdrawal_money,
                        viewModel,
                        withdrawScale,
                        withdrawRatio
                    )
                )
            withdrawalConfirmPopup.show()
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on first start and on every return, for example from MyMoneyActivity, so the
        // balance, the enabled flag and the first-withdrawal state are refreshed.
        viewModel.getUserInfo()
    }

    override fun initData() {
        // System settings are requested once, and the fee hint keeps its layout text until they
        // arrive.
        viewModel.getSystem()
    }
}
