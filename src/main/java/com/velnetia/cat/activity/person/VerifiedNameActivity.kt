/*
 * Drives a real-name verification screen through Alipay authorization. Tapping the button asks the
 * view model for a sign string, and AuthSignObserver answers by starting AuthRunnable, which posts
 * the SDK result back through mHandler. The handler checks that result and, on success, sends the
 * open ID and user ID to the view model. A code 200 reply on respAliPayAuth then swaps the form
 * panel for the success panel. Which panel shows first depends on the isCertifiedName intent
 * extra.
 */
package com.velnetia.cat.activity.person

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.LogUtils
import com.velnetia.cat.R
import com.velnetia.cat.base.BaseActivity
import com.velnetia.cat.model.api.CatBaseResponse
import com.velnetia.cat.model.bean.req.AlipayAuthReq
import com.velnetia.cat.model.repository.MainRepository
import com.velnetia.cat.utils.AuthResult
import com.velnetia.cat.utils.ToastUtils
import com.velnetia.cat.viewmodel.person.PersonViewModel

class VerifiedNameActivity : BaseActivity<PersonViewModel>() {

    /**
     * Set to this in initView; AuthRunnable reads it to build the AuthTask, so it must be assigned
     * before a button click can lead to AuthRunnable.
     */
    lateinit var activity: Activity

    override fun layoutId(): Int {
        return R.layout.activity_verifiedname
    }

    override fun initView(savedInstanceState: Bundle?) {
        activity = this
        val layout_action_bar: View = findViewById(R.id.layout_action_bar)
        setStatusBar(layout_action_bar)
        val txt_title = findViewById<TextView>(R.id.txt_title)
        txt_title.text = getString(R.string.verified_name)
        val img_back = findViewById<ImageView>(R.id.img_back)
        img_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                activity.finish()
            }
        })
    }

    override fun initData() {
        val btn_verified_name = findViewById<Button>(R.id.btn_verified_name)
        btn_verified_name.setOnClickListener(object : View.OnClickListener{

            override fun onClick(v: View?) {
                viewModel.getAuthSign()
            }
        })
        // A missing extra defaults to false and shows the verification form; only an explicit true
        // shows the success panel instead.
        if(intent.getBooleanExtra("isCertifiedName",false)){
            val cl_verified_name_succ = findViewById<ConstraintLayout>(R.id.cl_verified_name_succ)
            cl_verified_name_succ.visibility = View.VISIBLE
            val cl_verified_name = findViewById<ConstraintLayout>(R.id.cl_verified_name)
            cl_verified_name.visibility = View.GONE
        }else{
            val cl_verified_name_succ = findViewById<ConstraintLayout>(R.id.cl_verified_name_succ)
            cl_verified_name_succ.visibility = View.GONE
            val cl_verified_name = findViewById<ConstraintLayout>(R.id.cl_verified_name)
            cl_verified_name.visibility = View.VISIBLE
        }
    }

    override fun startObserve() {
        super.startObserve()
        viewModel.apply {
            respGetAuthSign.observe(this@VerifiedNameActivity,AuthSignObserver(this@VerifiedNameActivity))
            respAliPayAuth.observe(this@VerifiedNameActivity,object : Observer<CatBaseResponse>{
                override fun onChanged(t: CatBaseResponse) {
                    // Only code 200 counts as success; any other code shows the server's msg as a
                    // toast and leaves the form visible.
                    if(t.code==200){
                        ToastUtils.showShort("支付宝授权成功")
                        val cl_verified_name_succ = findViewById<ConstraintLayout>(R.id.cl_verified_name_succ)
                        cl_verified_name_succ.visibility = View.VISIBLE
                        val cl_verified_name = findViewById<ConstraintLayout>(R.id.cl_verified_name)
                        cl_verified_name.visibility = View.GONE
                    }else{
                        ToastUtils.showShort(t.msg)
                    }
                }
            })

            errorMsg.observe(this@VerifiedNameActivity, ErrorToastObserver)

        }
    }

    /**
     * Message tag shared with AuthRunnable; the handler treats any other what value as a failure.
     */
    internal val SDK_AUTH_FLAG = 2


    /**
     * Handler() with no Looper binds to the thread that constructs the activity, the main thread,
     * so handleMessage runs there and can touch views and the view model.
     */
    internal val mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                SDK_AUTH_FLAG -> {
                    // The cast relies on AuthRunnable putting the authV2 result map in obj.
                    @Suppress("UNCHECKED_CAST")
                    val authResult = AuthResult(msg.obj as Map<String?, String?>, true)
                    val resultStatus = authResult.resultStatus
                    // Both checks must pass: for example, status 9000 with a result code other
                    // than 200 still ends in the failure toast.
                    if(resultStatus == "9000" && authResult.resultCode == "200"){
                        LogUtils.e("userId:${authResult.userId}")
                        viewModel.aliPayAuth(MainRepository.assembleRequestBody(AlipayAuthReq(authResult.alipayOpenId,authResult.userId)))
                    } else {
                        ToastUtils.showShort("支付宝授权失败")
                    }
                }
                else ->ToastUtils.showShort("支付失败")
            }
        }
    }
}
