/*
 * Shows a full-screen card with an invitation code, the user's greeting and avatar, a randomly
 * chosen background and a QR code, then shares a snapshot of that card. onCreate wires the
 * buttons, attaches the view model observers and requests user info and the code URL, so the
 * replies fill the card as they arrive. Each share or save action first captures the card view
 * into inviteCodeBitmap through compoundBitmap. It then sends that bitmap to WeChat as a chat or
 * timeline image, hands it to the system share chooser, or writes it to the album on a background
 * thread.
 */
package com.velnetia.cat.activity.person

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.ThreadUtils
import com.bumptech.glide.Glide
import com.lxj.xpopup.impl.FullScreenPopupView
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.velnetia.cat.R
import com.velnetia.cat.config.Config
import com.velnetia.cat.utils.QRCodeUtil
import com.velnetia.cat.utils.ToastUtils
import com.velnetia.cat.view.CircleImage
import com.velnetia.cat.viewmodel.person.PersonViewModel
import java.io.File
import kotlin.random.Random

/**
 * Full-screen popup that shows the invitation code and a QR code, and shares a
 * snapshot of that card.
 */
class ShareInviteCodePopup(
        var activity: Activity,
        var invitationCode: String
) : FullScreenPopupView(activity) {
    var viewModel = PersonViewModel()
    /**
     * Holds the latest snapshot of the card. It is unset until compoundBitmap runs, so every
     * action calls compoundBitmap before reading it.
     */
    lateinit var inviteCodeBitmap: Bitmap
    /**
     * Set only when the code URL reply arrives, so the QR image is blank until then.
     */
    lateinit var qrCodeBitmap: Bitmap
    /**
     * Assigned in onCreate, so sendBitmapToWechat can only run after onCreate.
     */
    lateinit var api: IWXAPI

    override fun onCreate() {
        // Built with the configured WeChat app id, and the last argument turns off the SDK's
        // signature check.
        api = WXAPIFactory.createWXAPI(activity, Config.wechatAppID, false)
        findViewById<ImageView>(R.id.img_back).setOnClickListener {
            dismiss()
        }

        // 分享给好友
        findViewById<ConstraintLayout>(R.id.cl_share_to_wechat).setOnClickListener {
            // The capture happens on each tap, so the sent image shows the card as it is drawn at
            // that moment, with or without a loaded avatar and QR code.
            compoundBitmap()
            sendBitmapToWechat(SendMessageToWX.Req.WXSceneSession)
        }

        // 分享到朋友圈
        findViewById<ConstraintLayout>(R.id.cl_share_to_friend_quan).setOnClickListener {
            compoundBitmap()
            sendBitmapToWechat(SendMessageToWX.Req.WXSceneTimeline)
        }

        // 分享成图片
        findViewById<ConstraintLayout>(R.id.cl_share_invite_code).setOnLongClickListener {
            compoundBitmap()
            // Writes the snapshot into the shared media store and shares the returned content URI
            // string rather than a file path. The store answers null when it can't take it.
            val path: String? = MediaStore.Images.Media.insertImage(activity.contentResolver, inviteCodeBitmap, "领财猫分享", "领财猫分享")
            if (path == null) {
                ToastUtils.showShort("保存失败！")
                // Returning true consumes the long press even when saving fails.
                return@setOnLongClickListener true
            }
            val uri: Uri = Uri.parse(path)
            val intent = Intent()
            intent.action = Intent.ACTION_SEND
            intent.putExtra(Intent.EXTRA_STREAM, uri)
            intent.type = "image/*"
            ActivityUtils.startActivity(Intent.createChooser(intent, "领财猫分享"))
        }

        // 保存到本地
        findViewById<ConstraintLayout>(R.id.cl_save_to_sd).setOnClickListener {
            compoundBitmap()
            // Compressing and writing the JPEG run on a single background thread, and the result
            // toast comes back in onSuccess.
            ThreadUtils.executeBySingle(object : ThreadUtils.SimpleTask<File?>() {
                override fun doInBackground(): File? {
                    return ImageUtils.save2Album(inviteCodeBitmap, Bitmap.CompressFormat.JPEG)
                }

                override fun onSuccess(result: File?) {
                    // save2Album returns a null file on failure, and that is reported as a failed
                    // save.
                    ToastUtils.showShort(if (result != null) "保存成功！" else "保存失败！")
                }
            })
        }

        //随机设置背景
        findViewById<ImageView>(R.id.img_share_invite_code_bg).setImageResource(if (Random.nextBoolean()) R.mipmap.invite_bg else R.mipmap.invite_bg2)

        //填入邀请码
        findViewById<TextView>(R.id.txt_invite_code).text = invitationCode

        startObserve()
        // Both requests answer through the LiveData that startObserve has just subscribed to.
        viewModel.getUserInfo()
        viewModel.getCodeUrl(invitationCode)
    }

    // 监听用户信息、二维码地址及错误信息
    fun startObserve() {
        viewModel.respUserInfo.observeForever { it ->
            val userAvatar = it.picture
            val userName = it.name

            findViewById<TextView>(R.id.txt_invite_name).text = "Hi,我是" + userName

            // The placeholder shows until Glide loads the avatar URL, or stays if the load fails.
            Glide.with(findViewById<CircleImage>(R.id.img_avatar)).load(userAvatar).placeholder(R.mipmap.ic_avater).into(findViewById<CircleImage>(R.id.img_avatar))
        }

        // 好友生成二维码
        viewModel.respFriendCodeUrl.observeForever {
            // Encodes the returned URL as a 240 by 240 QR bitmap. The !! throws if the utility
            // returns null.
            qrCodeBitmap = QRCodeUtil.createQRCodeBitmap(it, 240, 240)!!
            findViewById<ImageView>(R.id.img_share_invite_code).setImageBitmap(qrCodeBitmap)
        }

        viewModel.errorMsg.observeForever {
            if (it != null) {
                ToastUtils.showShort(it)
            }
        }
    }

    // 合成bitmap
    fun compoundBitmap() {
        //界面转图片
        inviteCodeBitmap = ImageUtils.view2Bitmap(findViewById<ConstraintLayout>(R.id.cl_share_invite_code))
    }

    // 分享成图片到微信
    fun sendBitmapToWechat(mTargetScene: Int) {
        val wxImage = WXImageObject(inviteCodeBitmap)
        val msg = WXMediaMessage()
        msg.mediaObject = wxImage
        // The thumbnail is always scaled to 150 by 150 with filtering, whatever the card's aspect
        // ratio, and converted to bytes for thumbData.
        val thumb = ImageUtils.bitmap2Bytes(Bitmap.createScaledBitmap(inviteCodeBitmap, 150, 150, true))
        msg.thumbData = thumb
        val req = SendMessageToWX.Req()
        // The transaction id is "img" followed by the current time in milliseconds.
        req.transaction = buildTransaction("img")
        req.message = msg
        req.scene = mTargetScene

        api.sendReq(req)
    }

    private fun buildTransaction(type: String?): String {
        // A null type gives only the millisecond count, and any other type is used as a prefix.
        return if (type == null) System.currentTimeMillis().toString() else type + System.currentTimeMillis()
    }

    override fun getImplLayoutId(): Int {
        return R.layout.activity_share_invitecode
    }
}
