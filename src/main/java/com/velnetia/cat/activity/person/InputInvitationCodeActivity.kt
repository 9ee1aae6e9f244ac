/*
 * Lets the user type an invitation code, look up the user it belongs to, and confirm binding in a
 * popup. Submit stores the text in invitationCode and asks the view model for that code's user.
 * The lookup result opens a confirmation popup that receives the view model, the user's name and
 * picture, and the stored code. The bind outcome arrives on respBindFriend, which closes the
 * screen on success.
 */
package com.velnetia.cat.activity.person

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.lxj.xpopup.XPopup
import com.velnetia.cat.R
import com.velnetia.cat.base.BaseActivity
import com.velnetia.cat.popup.InvitationConfirmPopup
import com.velnetia.cat.utils.ToastUtils
import com.velnetia.cat.viewmodel.person.PersonViewModel

class InputInvitationCodeActivity : BaseActivity<PersonViewModel>() {

    lateinit var activity: Activity
    /**
     * Holds the text from the latest submit; the lookup observer reads it later, so it still
     * stands for the code that was looked up.
     */
    var invitationCode = ""

    override fun layoutId(): Int = R.layout.activity_input_invitation_code

    override fun initView(savedInstanceState: Bundle?) {
        activity = this
        setStatusBar(findViewById(R.id.action_bar))
        findViewById<TextView>(R.id.txt_title).text = getString(R.string.input_invitation_code)
        findViewById<ImageView>(R.id.img_back).setOnClickListener {
            activity.finish()
        }
    }

    override fun initData() {
        findViewById<Button>(R.id.btn_submit_invitation_code).setOnClickListener {
            val etInvitationCode = findViewById<EditText>(R.id.edtxt_input_invitation_code)
            invitationCode = etInvitationCode.text.toString()
            // Only an empty string is rejected; any other text, including spaces, is sent as
            // typed.
            if (invitationCode.isEmpty()) {
                ToastUtils.showShort("请输入邀请码")
            } else {
                viewModel.getCodeUserInfo(invitationCode)
            }
        }
    }

    override fun startObserve() {
        viewModel.respBindFriend.observe(this) {
            // 200 is taken as success. Any other code keeps the screen open and shows the server's
            // msg.
            if (it.code == 200) {
                activity.finish()
                ToastUtils.showShort("绑定成功！")
            } else {
                ToastUtils.showShort(it.msg)
            }
        }
        // A new popup is built for each lookup response that arrives.
        viewModel.respGetCodeUserInfo.observe(this) { resp ->
            // The code looked up is the one passed, as an Int: the server found a user by it. The
            // popup cannot be
            // dismissed by back or an outside touch, so one of its own actions must close it.
            activity.let { context ->
                XPopup.Builder(context).dismissOnBackPressed(false)
                    .dismissOnTouchOutside(false)
                    .asCustom(
                        InvitationConfirmPopup(
                            activity,
                            viewModel,
                            resp.name,
                            resp.picture,
                            invitationCode.toInt()
                        )
                    )
                    .show()
            }
        }
        // Error messages are toasted and a null value is ignored; a failed lookup opens no popup.
        viewModel.errorMsg.observe(this) {
            it?.let {
                ToastUtils.showShort(it)
            }
        }
    }
}
