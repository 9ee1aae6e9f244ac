package com.velnetia.cat.activity.person

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.View
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.SPUtils
import com.bumptech.glide.Glide
import com.velnetia.cat.R
import com.velnetia.cat.activity.main.MyRedPacketActivity
import com.velnetia.cat.activity.main.UserAgreementActivity
import com.velnetia.cat.base.BaseActivity
import com.velnetia.cat.config.Config
import com.velnetia.cat.utils.ToastUtils
import com.velnetia.cat.viewmodel.person.PersonViewModel
import kotlinx.android.synthetic.main.activity_person.*

class PersonActivity : BaseActivity<PersonViewModel>() {
    lateinit var activity: Activity
    var balance: Double = 0.0
    var isFirstWithdraw = false

    var userId: Long = 0
    var invitationCode = "0123456"
    var userName = ""
    var userAvatar = ""

    var spUserAuth = SPUtils.getInstance("userAuthInfo")

    override fun layoutId(): Int {
        return R.layout.activity_person
    }

    override fun initView(savedInstanceState: Bundle?) {
        activity = this
        BarUtils.addMarginTopEqualStatusBarHeight(img_back)
        BarUtils.addMarginTopEqualStatusBarHeight(img_setting2)

        img_back.setOnClickListener {
            activity.finish()
        }

        img_avatar.setOnClickListener {
            ActivityUtils.startActivity(UserInfoActivity::class.java)
        }

        cl_my_wallet.setOnClickListener {
            var intent = Intent(activity, MoneyWithdrawalActivity::class.java)
            startActivity(intent)
        }

        cl_my_invitation_code.setOnClickListener {
            ActivityUtils.startActivity(MyInviteCodeActivity::class.java)
        }

        cl_my_red_packet.setOnClickListener {
            var intent = Intent(activity, MyRedPacketActivity::class.java)
            intent.putExtra("userId", userId)
            startActivity(intent)
        }

        cl_information.setOnClickListener {
            var intent = Intent(activity, MessageActivity::class.java)
            intent.putExtra("userId", userId)
            startActivity(intent)
        }

        img_setting2.setOnClickListener {
            ActivityUtils.startActivity(SettingActivity::class.java)
        }

        cl_setting.setOnClickListener {
            ActivityUtils.startActivity(SettingActivity::class.java)
        }

        cl_help_center.setOnClickListener {
            var intent = Intent(activity, UserAgreementActivity::class.java)
            intent.putExtra("title", getString(R.string.help_center))
            intent.putExtra("agreement_url", "${Config.BASE_URL}/helpCenter.html")

            startActivity(intent)
        }

        txt_user_name.setText(spUserAuth.getString("name"))
        Glide.with(img_avatar)
            .load(spUserAuth.getString("picture"))
            .placeholder(R.mipmap.ic_avater)
            .into(img_avatar)
    }

    override fun initData() {
        var balance = intent.getDoubleExtra("balance", 0.0)
        txt_money.setText("${Html.fromHtml("&yen")} $balance")

        viewModel.getUserInfo()
    }

    override fun onResume() {
        super.onResume()
        viewModel.getUserInfo()
        viewModel.getMessageCount()
    }

    override fun startObserve() {
        viewModel.respGetMyInvitees.observe(this, Observer {
            invitationCode = it.invitationCode.toString()

            txt_invitation_code.setText(invitationCode)

            spUserAuth.put("invitationCode", invitationCode)
        })

        viewModel.respUserInfo.observe(this, Observer {
            userId = it.id

            userAvatar = it.picture
            Glide.with(activity).load(userAvatar).placeholder(R.mipmap.ic_avater).into(img_avatar)

            userName = it.name
            txt_user_name.setText(userName)

            invitationCode = it.invitationCode.toString()
            txt_invitation_code.setText(invitationCode)

            balance = it.balance
            txt_money.setText("${Html.fromHtml("&yen")} $balance")

            isFirstWithdraw = it.isFirstWithdraw
        })

        viewModel.respGetMessageCountResp.observe(this, Observer {
            if (it.unreadNum > 0) {
                btn_have_message.visibility = View.VISIBLE
                btn_have_message.setText(it.unreadNum.toString())
            } else {
                btn_have_message.visibility = View.GONE
            }
        })

        viewModel.errorMsg.observe(this, Observer {
            if (it != null) {
                ToastUtils.showShort(it)
            }
        })
    }
}
