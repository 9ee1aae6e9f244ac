/*
 * Confirms that extra count was granted. Its button is debounced and posts a MainDataEvent asking
 * the main page to add 3 to the day's available number, then closes. If left alone, the popup
 * closes itself 10 seconds after it is shown.
 */
package com.velnetia.cat.popup

import android.app.Activity
import android.widget.Button
import android.widget.ImageView
import com.blankj.utilcode.util.BusUtils
import com.blankj.utilcode.util.ClickUtils
import com.lxj.xpopup.core.CenterPopupView
import com.velnetia.cat.R
import com.velnetia.cat.event.MainDataEvent
import com.velnetia.cat.viewmodel.main.MainViewModel

/**
 * 说明：领取数量成功界面
 */
class GetNumPopupSucc( var activity: Activity,var viewModel: MainViewModel): CenterPopupView(activity){

    override fun onCreate() {
        super.onCreate()
        findViewById<ImageView>(R.id.img_back).setOnClickListener {
            dismiss()
        }

        // A second tap within 2000 ms is ignored, so the add-3 event cannot be posted twice by a
        // double tap.
        ClickUtils.applySingleDebouncing(findViewById<Button>(R.id.btn_get_add_3),2000L
        ) {
            //发送通知主页面获取数据
            BusUtils.post(MainDataEvent.MainDataEventTag, MainDataEvent(MainDataEvent.mainDataType_AddDayAvailableNumber,3))
            dismiss()
        }
    }


    override fun onShow() {
        super.onShow()
        // If this timer closes the popup, no event is posted.
        delayDismiss(10000L)
    }

    override fun getImplLayoutId(): Int {
        return R.layout.popup_get_num_succ
    }
}
