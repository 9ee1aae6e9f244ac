/*
 * Edits my nickname. initData asks for the user info, whose reply prefills the field and keeps the
 * avatar address. The save button trims the input, refuses it when blank and sends the name with
 * the kept avatar. On success the name is cached, the message is shown and the screen closes.
 */
package com.velnetia.cat.activity.person

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.velnetia.cat.R
import com.velnetia.cat.base.BaseActivity
import com.velnetia.cat.model.bean.req.EditNameAndPictureReq
import com.velnetia.cat.model.repository.MainRepository
import com.velnetia.cat.utils.ToastUtils
import com.velnetia.cat.viewmodel.person.PersonViewModel

/**
 * Edits my nickname and saves it with EditNameAndPicture; the avatar is sent unchanged.
 */
class ChangeNickNameActivity : BaseActivity<PersonViewModel>() {
    var userName = ""
    /**
     * Set only by the user-info reply, so a save sends the avatar that reply gave.
     */
    var userAvatar = ""

    override fun layoutId(): Int = R.layout.activity_change_nickname

    override fun initView(savedInstanceState: Bundle?) {
        setStatusBar(findViewById(R.id.layout_action_bar))
        findViewById<TextView>(R.id.txt_title).text = getString(R.string.change_nickname)
        findViewById<ImageView>(R.id.img_back).setOnClickListener { finish() }

        findViewById<Button>(R.id.btn_save_nickname).setOnClickListener {
            // Trimmed before both the blank check and the save, so "  cat " is sent as "cat" and
            // spaces alone count as empty.
            userName = findViewById<EditText>(R.id.edtxt_nickname).text.toString().trim()
            if (userName.isEmpty()) {
                ToastUtils.showShort("请输入昵称")
            } else {
                viewModel.editNameAndPicture(MainRepository.assembleRequestBody(EditNameAndPictureReq(userName, userAvatar)))
            }
        }
    }

    override fun initData() {
        viewModel.getUserInfo()
    }

    override fun startObserve() {
        super.startObserve()
        viewModel.respUserInfo.observe(this) {
            userAvatar = it.picture
            findViewById<EditText>(R.id.edtxt_nickname).setText(it.name)
        }
        viewModel.respEditNameAndPicture.observe(this) {
            // Caches the same trimmed name that was sent, and only after the server confirms it.
            SPUtils.getInstance("userAuthInfo").put("name", userName)
            ToastUtils.showShort(it.msg)
            finish()
        }
        viewModel.errorMsg.observe(this, ErrorToastObserver)
    }
}
