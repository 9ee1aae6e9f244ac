package com.velnetia.cat.activity.main

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.lxj.xpopup.XPopup
import com.velnetia.cat.model.bean.resp.GetRedEnvelopesResp
import com.velnetia.cat.popup.AllGetRedPacketUserPopup
import kotlin.jvm.internal.Ref

class UserItemClickListener(private val userInfoList: Ref.ObjectRef<*> , private val  activity : MyRedPacketDetailActivity ) : OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Only the last avatar slot, index needShowUserAvaterSize - 1, opens the full receiver
        // list; other positions do nothing.
        if (position == MyRedPacketDetailActivity.needShowUserAvaterSize - 1) {
            // The Ref is read at click time, so the popup gets whatever list it holds then.
            XPopup.Builder(activity.activity)
                .asCustom(AllGetRedPacketUserPopup(activity.activity, userInfoList.element as List<GetRedEnvelopesResp.UserInfo>))
                .show()
        }
    }


}
