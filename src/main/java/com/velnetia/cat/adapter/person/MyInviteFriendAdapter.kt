/*
 * Fills one item_my_invite_friend row per friend with the name, range text, contribution amount
 * and an avatar loaded through Glide.
 */
package com.velnetia.cat.adapter.person

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.velnetia.cat.R
import com.velnetia.cat.model.bean.resp.GetFriendsListResp

class MyInviteFriendAdapter : BaseQuickAdapter<GetFriendsListResp.User, BaseViewHolder>(R.layout.item_my_invite_friend) {
    override fun convert(holder: BaseViewHolder, item: GetFriendsListResp.User) {
        holder.setText(R.id.txt_my_invite_friend_name, item.name)
        // showScope is converted with toInt before the unit suffix is added, so no fractional part
        // is shown.
        holder.setText(R.id.txt_my_invite_friend_range, item.showScope.toInt().toString() + "米")
        // %.2f rounds to two decimals, so 3.456 shows as 3.46; String.format uses the default
        // locale's decimal separator.
        holder.setText(R.id.my_invite_friend_devote, "已贡献" + String.format("%.2f", item.friendContribution) + "元")
        item.run {
            // Glide shows ic_avater until picture loads into the avatar view.
            Glide.with(context)
                    .load(picture)
                    .placeholder(R.mipmap.ic_avater)
                    .into(holder.itemView.findViewById<ImageView>(R.id.img_my_invite_friend_avatar))
        }
    }

}
