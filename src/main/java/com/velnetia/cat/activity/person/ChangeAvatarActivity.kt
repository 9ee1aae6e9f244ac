/*
 * Shows my avatar at full size and saves a new one. initData asks for the user info, whose reply
 * stores the name and avatar address and loads the picture. The change button hands
 * ChangeAvatarPopup a bitmap of what the image view now shows, along with this same view model.
 * Because the view model is shared, an upload the popup starts is answered in the observers here.
 * The upload reply's first address is saved together with the stored name. On success the address
 * is cached and shown.
 */
package com.velnetia.cat.activity.person

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.SPUtils
import com.bumptech.glide.Glide
import com.lxj.xpopup.XPopup
import com.velnetia.cat.R
import com.velnetia.cat.base.BaseActivity
import com.velnetia.cat.model.bean.req.EditNameAndPictureReq
import com.velnetia.cat.model.repository.MainRepository
import com.velnetia.cat.popup.ChangeAvatarPopup
import com.velnetia.cat.utils.ToastUtils
import com.velnetia.cat.viewmodel.person.PersonViewModel

/**
 * My avatar, large. ChangeAvatarPopup saves it to the album or uploads a new picture; the uploaded
 * picture is then saved as the avatar with EditNameAndPicture.
 */
class ChangeAvatarActivity : BaseActivity<PersonViewModel>() {
    lateinit var activity: Activity
    /**
     * Filled only by the user-info reply and sent back unchanged with the new avatar.
     */
    var userName = ""
    /**
     * Holds the address from the user info until an upload replaces it. It is cached only after
     * the save succeeds.
     */
    var userAvatar = ""

    override fun layoutId(): Int = R.layout.activity_change_avatar

    override fun initView(savedInstanceState: Bundle?) {
        activity = this
        setStatusBar(findViewById(R.id.layout_action_bar))
        findViewById<TextView>(R.id.txt_title).text = getString(R.string.change_avatar)
        findViewById<ImageView>(R.id.img_back).setOnClickListener { finish() }

        findViewById<Button>(R.id.btn_change_avatar).setOnClickListener {
            // Converts whatever drawable the view holds, which is the placeholder if Glide hasn't
            // finished loading yet.
            val avatarBitmap = ImageUtils.drawable2Bitmap(findViewById<ImageView>(R.id.img_avatar_big).drawable)
            XPopup.Builder(activity).asCustom(ChangeAvatarPopup(activity, avatarBitmap, viewModel)).show()
        }
    }

    override fun initData() {
        viewModel.getUserInfo()
    }

    override fun startObserve() {
        super.startObserve()
        viewModel.respUserInfo.observe(this) {
            userName = it.name
            userAvatar = it.picture
            Glide.with(activity).load(userAvatar).placeholder(R.mipmap.ic_avater).into(findViewById<ImageView>(R.id.img_avatar_big))
        }
        // The uploaded file's address becomes the avatar; the nickname is sent unchanged.
        viewModel.respOnPostUpload.observe(this) {
            // An empty upload list saves nothing and shows no message.
            if (it.list.isNotEmpty()) {
                userAvatar = it.list[0]
                viewModel.editNameAndPicture(MainRepository.assembleRequestBody(EditNameAndPictureReq(userName, userAvatar)))
            }
        }
        viewModel.respEditNameAndPicture.observe(this) {
            // Written to the "userAuthInfo" store under "picture" only after the server accepts
            // the change.
            SPUtils.getInstance("userAuthInfo").put("picture", userAvatar)
            Glide.with(activity).load(userAvatar).placeholder(R.mipmap.ic_avater).into(findViewById<ImageView>(R.id.img_avatar_big))
            ToastUtils.showShort(it.msg)
        }
        viewModel.errorMsg.observe(this, ErrorToastObserver)
    }
}
