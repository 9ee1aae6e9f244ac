/*
 * Binds or changes the account's phone number by SMS code, as a small state machine held in step,
 * smsToken and checkCode. initData picks the starting step from the intent. The send-code button
 * asks for an SMS, and its reply stores the token and starts the resend countdown. The submit
 * button then sends the request for the current step, carrying the token from the latest SMS
 * reply. The verify reply moves a change from step 1 to step 2 by reusing the same fields for the
 * new number. The edit reply ends the change in a popup the user can't dismiss.
 */
package com.velnetia.cat.activity.person

import android.app.Activity
import android.os.Bundle
import android.os.CountDownTimer
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.lxj.xpopup.XPopup
import com.velnetia.cat.R
import com.velnetia.cat.base.BaseActivity
import com.velnetia.cat.model.bean.req.BindMobileNumberReq
import com.velnetia.cat.model.bean.req.EditTelPhoneReq
import com.velnetia.cat.model.bean.req.GetsmsReq
import com.velnetia.cat.model.bean.req.TelphoneVerifyReq
import com.velnetia.cat.model.repository.MainRepository
import com.velnetia.cat.popup.ChangePhoneSuccPopup
import com.velnetia.cat.utils.ToastUtils
import com.velnetia.cat.viewmodel.person.PersonViewModel

/**
 * Binds a phone number with an SMS code. With a number already bound ("bindingPhone"), the old
 * number ("telphone") is verified first (TelphoneVerify) and the new one then bound with
 * EditTelphone, which ends in ChangePhoneSuccPopup.
 */
class BindingPhoneActivity : BaseActivity<PersonViewModel>() {
    /**
     * Kept so the observers in startObserve can hand a plain Activity to XPopup and the success
     * popup.
     */
    lateinit var activity: Activity
    /** 0 bind a number, 1 verify the old number, 2 bind the new number. */
    var step = 0
    /**
     * Replaced by every getSms reply and sent with whichever submit request follows, so a second
     * send makes the earlier code's token stale.
     */
    var smsToken = ""
    /**
     * Step 2 clears the code field, so the code that verified the old number is kept here and
     * sent, as a Long, with the new number's request.
     */
    var checkCode = ""
    /**
     * At most one timer runs: startCountDown cancels the old one before starting another, and
     * onDestroy cancels the last.
     */
    var countDownTimer: CountDownTimer? = null

    override fun layoutId(): Int = R.layout.activity_binding_phone

    override fun initView(savedInstanceState: Bundle?) {
        activity = this
        setStatusBar(findViewById(R.id.layout_action_bar))
        findViewById<ImageView>(R.id.img_back).setOnClickListener { finish() }

        findViewById<Button>(R.id.btn_send_code).setOnClickListener {
            // In a change flow at step 1 this field is disabled and prefilled with the old number,
            // so the code can only go to that number.
            val phone = findViewById<EditText>(R.id.edtxt_phone).text.toString().trim()
            if (phone.isEmpty()) {
                ToastUtils.showShort("请输入手机号")
            } else {
                viewModel.getSms(MainRepository.assembleRequestBody(GetsmsReq(phone)))
            }
        }

        findViewById<Button>(R.id.btn_binding_phone).setOnClickListener {
            val phone = findViewById<EditText>(R.id.edtxt_phone).text.toString().trim()
            val code = findViewById<EditText>(R.id.edtxt_code).text.toString().trim()
            if (code.isEmpty()) {
                ToastUtils.showShort("请输入验证码")
                return@setOnClickListener
            }
            // The step decides the request: 0 binds directly, 1 verifies the old number and 2
            // sends the old code with the new number and its code.
            when (step) {
                0 -> viewModel.bindMobileNumber(MainRepository.assembleRequestBody(BindMobileNumberReq(86, phone, code, smsToken)))
                1 -> {
                    checkCode = code
                    viewModel.telphoneVerify(MainRepository.assembleRequestBody(TelphoneVerifyReq(code, smsToken)))
                }
                else -> viewModel.editTelphone(MainRepository.assembleRequestBody(EditTelPhoneReq(checkCode.toLong(), 86, phone, code, smsToken)))
            }
        }
    }

    override fun initData() {
        // A true extra means a number is already bound, so the screen starts at step 1 in change
        // mode; otherwise it binds from step 0.
        if (intent.getBooleanExtra("bindingPhone", false)) {
            step = 1
            findViewById<TextView>(R.id.txt_title).text = getString(R.string.change_phone)
            findViewById<TextView>(R.id.txt_phone_hint).text = getString(R.string.verify_old_phone)
            findViewById<EditText>(R.id.edtxt_phone).setText(intent.getStringExtra("telphone"))
            findViewById<EditText>(R.id.edtxt_phone).isEnabled = false
            findViewById<Button>(R.id.btn_binding_phone).text = getString(R.string.next_step)
        } else {
            step = 0
            findViewById<TextView>(R.id.txt_title).text = getString(R.string.binding_phone)
        }
    }

    /** Counts down sendInterval seconds before a code can be sent again. */
    private fun startCountDown(seconds: Int) {
        val btnSendCode = findViewById<Button>(R.id.btn_send_code)
        countDownTimer?.cancel()
        btnSendCode.isEnabled = false
        // The interval comes from the getSms reply in seconds: 60 gives a 60000 ms timer with a
        // tick each 1000 ms.
        countDownTimer = object : CountDownTimer(seconds * 1000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                // Rounds up so the label never reads 0s while ticking: 59980 ms gives (59980 +
                // 999) / 1000 = 60, and 1 ms gives 1.
                btnSendCode.text = "${(millisUntilFinished + 999) / 1000}s"
            }

            override fun onFinish() {
                btnSendCode.isEnabled = true
                btnSendCode.text = getString(R.string.send_code)
            }
        }.start()
    }

    override fun startObserve() {
        super.startObserve()
        viewModel.respGetSms.observe(this) {
            smsToken = it.token
            ToastUtils.showShort("验证码已发送")
            startCountDown(it.sendInterval)
        }
        viewModel.respBindMobileNumber.observe(this) {
            ToastUtils.showShort(it.msg)
            finish()
        }
        // The old number is verified: the same fields now take the new number and its code.
        viewModel.respTelphoneVerify.observe(this) {
            step = 2
            // onFinish is called by hand to re-enable the button and restore its label at once for
            // the new number. cancel then stops the remaining ticks, which would otherwise write
            // the countdown label back over it.
            countDownTimer?.onFinish()
            countDownTimer?.cancel()
            findViewById<TextView>(R.id.txt_phone_hint).text = getString(R.string.input_new_phone)
            findViewById<EditText>(R.id.edtxt_phone).isEnabled = true
            findViewById<EditText>(R.id.edtxt_phone).setText("")
            findViewById<EditText>(R.id.edtxt_code).setText("")
            findViewById<Button>(R.id.btn_binding_phone).text = getString(R.string.confirm_change)
        }
        viewModel.respEditTelphone.observe(this) {
            // The success popup ignores back presses and outside touches, so only the popup's own
            // controls can close it.
            XPopup.Builder(activity).dismissOnBackPressed(false).dismissOnTouchOutside(false)
                .asCustom(ChangePhoneSuccPopup(activity)).show()
        }
        viewModel.errorMsg.observe(this, ErrorToastObserver)
    }

    override fun onDestroy() {
        // Stops the ticks so they don't keep updating the button after the screen is gone.
        countDownTimer?.cancel()
        super.onDestroy()
    }
}
