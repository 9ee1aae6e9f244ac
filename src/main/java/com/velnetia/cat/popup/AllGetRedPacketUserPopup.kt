/*
 * Shows the given users as an image grid with five columns inside a centered popup, with a back
 * button that dismisses it.
 */
package com.velnetia.cat.popup

import android.app.Activity
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lxj.xpopup.core.CenterPopupView
import com.velnetia.cat.R
import com.velnetia.cat.adapter.main.AllGetRedPacketUserImgAdapter
import com.velnetia.cat.model.bean.resp.GetRedEnvelopesResp

class AllGetRedPacketUserPopup(var activity: Activity, var
userInfoList:List<GetRedEnvelopesResp.UserInfo>):CenterPopupView(activity) {
    override fun onCreate() {
        findViewById<ImageView>(R.id.img_back).setOnClickListener {
            dismiss()
        }
        // Five spans per row, so twelve users fill two full rows and put two more in a third row.
        val gridLayoutManager = GridLayoutManager(activity,5)
        findViewById<RecyclerView>(R.id.rc_all_get_redpacket_user).layoutManager = gridLayoutManager
        val allGetRedPacketUserImgAdapter = AllGetRedPacketUserImgAdapter()
        findViewById<RecyclerView>(R.id.rc_all_get_redpacket_user).adapter = allGetRedPacketUserImgAdapter
        // toMutableList gives the adapter a new mutable copy, so the adapter does not share the
        // userInfoList object itself.
        allGetRedPacketUserImgAdapter.setNewInstance(userInfoList.toMutableList())
    }

    override fun getImplLayoutId(): Int {
        return R.layout.popup_all_get_redpacket_user
    }
}
