/*
 * Opens a popup listing every red packet receiver when one particular item is tapped. Taps on any
 * other item do nothing.
 */
package com.velnetia.cat.activity.main

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.lxj.xpopup.XPopup
import com.velnetia.cat.model.bean.resp.GetRedEnvelopesResp
import com.velnetia.cat.popup.AllGetRedPacketUserPopup

class UserItemClickListener(private val userInfoList: List<GetRedEnvelopesResp.UserInfo> , private val  activity : MyRedPacketDetailActivity ) : OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Only the item at position needShowUserAvaterSize - 1 reacts. For example, with a value
        // of 5 that is position 4.
        if (position == MyRedPacketDetailActivity.needShowUserAvaterSize - 1) {
            // The popup gets the whole list of receivers, not only the avatars shown.
            XPopup.Builder(activity.activity)
                .asCustom(AllGetRedPacketUserPopup(activity.activity, userInfoList))
                .show()
        }
    }


}
