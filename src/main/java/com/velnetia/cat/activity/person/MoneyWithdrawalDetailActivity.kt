/*
 * Shows the details of one withdrawal application, identified by the applyId extra. initData shows
 * a loading indicator and asks MainViewModel.getApply for that record. The respGetApplyResp
 * observer in startObserve fills the views from the GetApplyResp it receives. The mException and
 * errorMsg observers report a failure instead. Whichever observer fires dismisses the loading
 * indicator shown in initData.
 */
package com.velnetia.cat.activity.person

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.TimeUtils
import com.velnetia.cat.R
import com.velnetia.cat.base.BaseActivity
import com.velnetia.cat.model.bean.resp.GetApplyResp
import com.velnetia.cat.utils.ToastUtils
import com.velnetia.cat.viewmodel.main.MainViewModel

class MoneyWithdrawalDetailActivity : BaseActivity<MainViewModel>() {
    lateinit var activity: Activity
    /**
     * Id of the application to show. It stays 0 when the intent has no applyId extra, and that 0
     * is still sent to getApply.
     */
    var applyId: Long=0


    override fun layoutId() = R.layout.activity_money_withdrawal_detail

    override fun initView(savedInstanceState: Bundle?) {
        activity = this
        val title_bar = findViewById<View>(R.id.layout_action_bar)
        setStatusBar(title_bar)
        findViewById<ImageView>(R.id.img_back).setOnClickListener {
            this@MoneyWithdrawalDetailActivity.finish()
        }
        val textView = findViewById<TextView>(R.id.txt_title);
        textView.text = getString(R.string.money_withdrawal_details)
    }

    override fun initData() {
        showLoading()
        // getLongExtra falls back to 0 when the extra is missing.
        applyId = intent.getLongExtra("applyId",0)
        viewModel.getApply(applyId)
    }

    override fun startObserve() {
        super.startObserve()
        // Null values are ignored, so the loading indicator stays up until a non-null exception or
        // another observer arrives.
        viewModel.mException.observe(this, Observer {
            if (it!=null) {
                onError(it)
                dismissLoading()
            }
        })
        viewModel.respGetApplyResp.observe(this,  Observer<GetApplyResp> { resp ->
            when(resp.status) {
                // Status 0 shows the in-progress icon and labels in the color_fdc72f color.
                0 -> {
                    findViewById<ImageView>(R.id.img_tixian_status).setImageResource(R.mipmap.ic_tixian_ing)
                    findViewById<TextView>(R.id.txt_tixian_status).setText("处理中")
                    findViewById<TextView>(R.id.txt_transfer_status).setText("未转账")
                    findViewById<TextView>(R.id.txt_tixian_status).setTextColor(resources.getColor(R.color.color_fdc72f))
                    findViewById<TextView>(R.id.txt_transfer_status).setTextColor(resources.getColor(R.color.color_fdc72f))
                    findViewById<ConstraintLayout>(R.id.cl_remark).visibility = View.GONE
                    // The transfer-time line is hidden in all four branches, although
                    // txt_transfer_time is still filled below.
                    findViewById<View>(R.id.line_transfer_time).visibility = View.GONE
                }
                1 -> {
                    findViewById<ImageView>(R.id.img_tixian_status).setImageResource(R.mipmap.ic_tixian_succ)
                    findViewById<TextView>(R.id.txt_tixian_status).setText("提现成功")
                    findViewById<TextView>(R.id.txt_transfer_status).setText("转账成功")
                    findViewById<TextView>(R.id.txt_tixian_status).setTextColor(resources.getColor(R.color.color_orange_red))
                    findViewById<TextView>(R.id.txt_transfer_status).setTextColor(resources.getColor(R.color.color_orange_red))
                    findViewById<ConstraintLayout>(R.id.cl_remark).visibility = View.GONE
                    findViewById<View>(R.id.line_transfer_time).visibility = View.GONE
                }
                // Status 2 uses the same in-progress icon and withdrawal label as status 0, and
                // only the transfer label differs.
                2 -> {
                    findViewById<ImageView>(R.id.img_tixian_status).setImageResource(R.mipmap.ic_tixian_ing)
                    findViewById<TextView>(R.id.txt_tixian_status).setText("处理中")
                    findViewById<TextView>(R.id.txt_transfer_status).setText("转账失败")
                    findViewById<TextView>(R.id.txt_tixian_status).setTextColor(resources.getColor(R.color.color_fdc72f))
                    findViewById<TextView>(R.id.txt_transfer_status).setTextColor(resources.getColor(R.color.color_fdc72f))
                    findViewById<ConstraintLayout>(R.id.cl_remark).visibility = View.GONE
                    findViewById<View>(R.id.line_transfer_time).visibility = View.GONE
                }
                // Status 3 is the only branch that shows the remark block, so txt_remark is
                // visible only for this status.
                3 -> {
                    findViewById<ImageView>(R.id.img_tixian_status).setImageResource(R.mipmap.ic_tixian_fail)
                    findViewById<TextView>(R.id.txt_tixian_status).setText("提现失败")
                    findViewById<TextView>(R.id.txt_transfer_status).setText("已退还")
                    findViewById<TextView>(R.id.txt_tixian_status).setTextColor(resources.getColor(R.color.color_txt))
                    findViewById<TextView>(R.id.txt_transfer_status).setTextColor(resources.getColor(R.color.color_txt))
                    findViewById<ConstraintLayout>(R.id.cl_remark).visibility = View.VISIBLE
                    findViewById<View>(R.id.line_transfer_time).visibility = View.GONE
                }
            }

            // Two decimals using the default locale. For example, an amount of 100 is shown as
            // 100.00.
            findViewById<TextView>(R.id.txt_tixian_money).setText(String.format("%.2f", resp.amount))
            // Only an exact "weixin" maps to the first label, and any other channel value falls
            // through to the second.
            findViewById<TextView>(R.id.txt_tixian_way).setText( if (resp.paymentChannel.equals("weixin")) "微信" else "支付宝")
            // The amount that arrives is the amount minus the fee. For example, 100.00 − 1.50 =
            // 98.50, so the view shows 98.50元.
            findViewById<TextView>(R.id.txt_tixian_arrive_money).setText(String.format("%.2f", resp.amount - resp.fee) + "元")
            findViewById<TextView>(R.id.txt_tixian_andling_fee).setText(String.format("%.2f", resp.fee) + "元")
            // addTime is in seconds and is multiplied by 1000 to get the milliseconds that
            // TimeUtils.millis2String expects. For example, 1600000000 becomes 1600000000000.
            findViewById<TextView>(R.id.txt_tixian_time).setText(TimeUtils.millis2String(resp.addTime * 1000))
            findViewById<TextView>(R.id.txt_transfer_time).setText(TimeUtils.millis2String(resp.transferTime * 1000))
            findViewById<TextView>(R.id.txt_remark).setText(resp.remark)

            dismissLoading()
        })

        // Server error messages are shown as a short toast after the loading indicator is
        // dismissed.
        viewModel.errorMsg.observe(this, Observer {
            if (it != null) {
                dismissLoading()
                ToastUtils.showShort(it)
            }
        })
    }
}
