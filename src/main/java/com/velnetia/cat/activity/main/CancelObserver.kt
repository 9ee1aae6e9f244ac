/*
 * Handles the response to cancelling a red packet payment. On code 200 it waits three seconds on
 * the main thread, hides the loading indicator, shows a toast and closes the screen.
 */
package com.velnetia.cat.activity.main

import androidx.lifecycle.Observer
import com.velnetia.cat.model.api.CatBaseResponse
import com.velnetia.cat.utils.ToastUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class CancelObserver(private val  activity : MyRedPacketDetailActivity) : Observer<CatBaseResponse> {
    override fun onChanged(it: CatBaseResponse) {
       // Any other code does nothing here, and the loading indicator is not dismissed.
       if(it.code==200){
           GlobalScope.launch(Dispatchers.Main){
               delay(3000)
               activity.dismissLoading()
               ToastUtils.showShort("红包取消支付成功")
               activity.activity.finish()
           }

       }
    }
}
