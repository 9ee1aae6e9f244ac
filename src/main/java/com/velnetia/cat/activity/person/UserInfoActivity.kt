/*
 * Shows the signed-in user's avatar, nickname, phone binding and real-name verification state, and
 * each row opens the screen that edits that item. onResume asks the view model for user info each
 * time the screen returns, and the respUserInfo observer stores the fields and redraws the rows.
 * The phone and verification rows pass the stored telphone and isCertifiedName to their screens.
 * Before the first reply, these read as unbound and not certified.
 */
package com.velnetia.cat.activity.person

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.velnetia.cat.R
import com.velnetia.cat.base.BaseActivity
import com.velnetia.cat.utils.ToastUtils
import com.velnetia.cat.view.CircleImage
import com.velnetia.cat.viewmodel.person.PersonViewModel

class UserInfoActivity : BaseActivity<PersonViewModel>() {
    /**
     * Stays null until the first user info reply, and is replaced on each later reply.
     */
    var telphone: String? = null
    var userAvatar = ""
    var userName = ""
    var zfbOpentId: String? = null
    lateinit var activity: Activity
    /**
     * Derived from the reply: it is true only when zfbOpentId is non-empty.
     */
    var isCertifiedName = false

    override fun layoutId(): Int {
        return R.layout.activity_user_info
    }

    override fun initData() {
    }

    override fun initView(savedInstanceState: Bundle?) {
        activity = this
        setStatusBar(findViewById(R.id.layout_action_bar))

        findViewById<TextView>(R.id.txt_title).text = getString(R.string.user_info)

        // 返回
        findViewById<ImageView>(R.id.img_back).setOnClickListener {
            finish()
        }

        findViewById<ConstraintLayout>(R.id.cl_phone_number).setOnClickListener {
            val intent = Intent(this, BindingPhoneActivity::class.java)
            // bindingPhone is true only when telphone has non-whitespace text. For example, null
            // or "  " sends false.
            intent.putExtra("bindingPhone", !telphone.isNullOrBlank())
            intent.putExtra("telphone", telphone)
            startActivity(intent)
        }

        // 实名认证
        findViewById<ConstraintLayout>(R.id.cl_verified).setOnClickListener {
            val intent = Intent(activity, VerifiedNameActivity::class.java)

            // Passes the value from the last reply, which is false if no reply has arrived yet.
            intent.putExtra("isCertifiedName", isCertifiedName)
            startActivity(intent)
        }

        // 用户头像、
        findViewById<ConstraintLayout>(R.id.cl_avatar).setOnClickListener {
            val intent = Intent(activity, ChangeAvatarActivity::class.java)
            startActivity(intent)
        }

        // 用户昵称
        findViewById<ConstraintLayout>(R.id.cl_nickname).setOnClickListener {
            val intent = Intent(activity, ChangeNickNameActivity::class.java)
            startActivity(intent)
        }
    }

    override fun onResume() {
        super.onResume()
        // The request runs on every resume, not once in initData, so changes made in the avatar,
        // nickname, phone or verification screens show up on return.
        viewModel.getUserInfo()
    }


    override fun startObserve() {
        super.startObserve()

        // 用户信息
        viewModel.respUserInfo.observe(this) {
            userAvatar = it.picture
            userName = it.name
            zfbOpentId = it.zfbOpentId
            telphone = it.telphone

            findViewById<TextView>(R.id.txt_nickname).text = userName

            Glide.with(activity).load(userAvatar).placeholder(R.mipmap.ic_avater).into(findViewById<CircleImage>(R.id.img_avatar))

            if (it.telphone.isNullOrEmpty()) {
                findViewById<TextView>(R.id.txt_phone_number).text = getString(R.string.unbound)
            } else {
                findViewById<TextView>(R.id.txt_phone_number).text = getString(R.string.bound)
                // The colour changes only in the bound branch. The unbound branch keeps whatever
                // colour the view already has.
                findViewById<TextView>(R.id.txt_phone_number).setTextColor(resources.getColor(R.color.color_txt4))
            }

            if (it.zfbOpentId.isNullOrEmpty()) {
                findViewById<TextView>(R.id.txt_verified).text = getString(R.string.unverified)
                isCertifiedName = false
            } else {
                findViewById<TextView>(R.id.txt_verified).text = getString(R.string.verified)
                isCertifiedName = true
                findViewById<TextView>(R.id.txt_verified).setTextColor(resources.getColor(R.color.color_txt4))
                // Once verified, the arrow is hidden, but the row still opens VerifiedNameActivity
                // with isCertifiedName true.
                findViewById<ImageView>(R.id.img_into_verified).visibility = View.GONE
            }
        }

        viewModel.errorMsg.observe(this) {
            // Null messages are ignored, and any other message is shown as a short toast.
            it?.run {
                ToastUtils.showShort(it)
            }
        }
    }
}
