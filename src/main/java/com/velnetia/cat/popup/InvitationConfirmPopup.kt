/*
 * Centered dialog that shows an inviter's name and avatar and, on confirm, asks the supplied
 * PersonViewModel to bind the friend by invitation code. The popup does not wait for the request
 * to finish; it dismisses as soon as bindFriend has been called, so any outcome has to be handled
 * through the view model held by the caller.
 */
package com.velnetia.cat.popup

import android.annotation.SuppressLint
import android.app.Activity
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.lxj.xpopup.core.CenterPopupView
import com.velnetia.cat.R
import com.velnetia.cat.model.bean.req.BindFriendReq
import com.velnetia.cat.model.repository.MainRepository
import com.velnetia.cat.view.CircleImage
import com.velnetia.cat.viewmodel.person.PersonViewModel

/**
 * Description: 被邀请人确认邀请信息的Popup
 */
@SuppressLint("ViewConstructor")
class InvitationConfirmPopup(
        var activity: Activity,
        var viewModel: PersonViewModel,
        var name: String,
        var picture: String,
        var invitationCode: Int
) : CenterPopupView(activity) {
    override fun getImplLayoutId(): Int {
        return R.layout.popup_invitation_confirm
    }

    override fun onCreate() {
        super.onCreate()
        val imgBack = findViewById<ImageView>(R.id.img_back)
        imgBack.setOnClickListener { dismiss() }
        val txtName = findViewById<TextView>(R.id.txt_name)
        txtName.text = name
        val imgAvatar = findViewById<CircleImage>(R.id.img_avatar)
        // Glide shows the bundled default avatar as a placeholder while the picture URL loads.
        Glide.with(activity).load(picture).placeholder(R.mipmap.ic_avater).into(imgAvatar)
        val btnConfirm = findViewById<Button>(R.id.btn_confirm)
        btnConfirm.setOnClickListener {
            // The code is wrapped in a BindFriendReq and converted to a request body by
            // MainRepository before it reaches the view model.
            viewModel.bindFriend(MainRepository.assembleRequestBody(BindFriendReq(invitationCode = invitationCode)))
            dismiss()
        }
    }
}
