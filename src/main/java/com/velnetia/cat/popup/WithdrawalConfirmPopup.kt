/*
 * Shows a centered confirmation dialog for a withdrawal. From the requested amount and the fee
 * setting passed to the constructor, it shows the fee label and the net amount that will arrive.
 * On confirm it shows the host activity's loading state and sends an apply request through the
 * view model. All of this is set up in onCreate, which reads the constructor values copied into
 * the fields below.
 */
package com.velnetia.cat.popup

import android.app.Activity
import android.text.Html
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.ClickUtils
import com.lxj.xpopup.core.CenterPopupView
import com.velnetia.cat.R
import com.velnetia.cat.activity.person.MoneyWithdrawalActivity
import com.velnetia.cat.model.bean.req.ApplyMoneyReq
import com.velnetia.cat.model.repository.MainRepository
import com.velnetia.cat.viewmodel.person.PersonViewModel

/**
 *即奖即提确定Popup
 */
class WithdrawalConfirmPopup(activity: Activity,userId:Long,withdrawal_method:String,withdrawal_money:Double,viewModel: PersonViewModel,withdrawScale:Int,withdrawRatio:Double):
    CenterPopupView(activity){

    var activity:Activity=activity
    var viewModel:PersonViewModel= viewModel
    var userId:Long=userId
    var withdrawal_method:String=withdrawal_method
    var withdrawal_money:Double=withdrawal_money
    var withdrawScale:Int=withdrawScale
    var withdrawRatio:Double=withdrawRatio

    /**
     * Set only in onCreate, so reading it before the popup is created throws
     * UninitializedPropertyAccessException.
     */
    lateinit var thisPopup:WithdrawalConfirmPopup

    override fun getImplLayoutId(): Int =R.layout.popup_withdrawal_confirm

    override fun onCreate() {

        val img_back = findViewById<ImageView>(R.id.img_back)
        img_back.setOnClickListener {
            this.dismiss()
        }
        thisPopup=this

        // withdrawScale picks how withdrawRatio is read: 0 is a flat amount in yuan, 100 is
        // percent and 1000 is per mille. Any other scale shows the fixed text "3%", while the net
        // amount below still divides by withdrawScale.
        val tag=when(withdrawScale){
            0 -> "${withdrawRatio} 元"
            100 ->"${withdrawRatio} %"
            1000 -> "${withdrawRatio} ‰"
            else -> "3%"
        }

        // An exact Double match on 0.3 hides the fee line and shows 0.3 as the amount that
        // arrives, with no fee taken off.
        if(withdrawal_money!=0.3){
            val txt_shouxufei = findViewById<TextView>(R.id.txt_shouxufei)
            txt_shouxufei.setText("（扣除手续费 $tag）")

            // Examples: scale 100, ratio 3, money 10 gives 10 - 10*3/100 = 9.7; scale 0, ratio 1,
            // money 10 gives 10 - 1 = 9.
            val actuallyAmount:Double=when(withdrawScale){
                0 -> withdrawal_money - withdrawRatio
                else -> withdrawal_money - withdrawal_money * withdrawRatio / withdrawScale
            }

            val txt_actually_arrived = findViewById<TextView>(R.id.txt_actually_arrived)
            // Math.round(x*100)/100.0 keeps two decimals, so 9.765 becomes 9.77. The HTML entity
            // is turned into the yen sign placed before the number.
            txt_actually_arrived.setText(Html.fromHtml("&yen").toString()+" ${Math.round(actuallyAmount * 100) / 100.0}" )

        }else{
            val txt_shouxufei = findViewById<TextView>(R.id.txt_shouxufei)
            txt_shouxufei.visibility=View.GONE
            val txt_actually_arrived = findViewById<TextView>(R.id.txt_actually_arrived)
            txt_actually_arrived.setText(Html.fromHtml("&yen").toString()+" 0.3" )
        }

        val btn_confirm_withdrawal = findViewById<Button>(R.id.btn_confirm_withdrawal)
        // Taps within 1500 ms of an accepted tap are ignored, so repeated taps don't send
        // duplicate apply requests.
        ClickUtils.applySingleDebouncing(btn_confirm_withdrawal, 1500L
        ) {
            (activity as MoneyWithdrawalActivity).showLoading()
            // The request carries the gross withdrawal_money, not the net amount shown above.
            viewModel.applyMoney(MainRepository.assembleRequestBody(ApplyMoneyReq(userId,withdrawal_money,withdrawal_method)))
        }

    }
}
