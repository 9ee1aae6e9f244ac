/*
 * Serves as the base for activities that each own a view model of their type argument. onCreate
 * builds the view model before super.onCreate, sets the layout, styles the status bar and wires
 * the view model's loading and toast events. It then calls initView, initData and startObserve in
 * that order. One shared loading popup is shown and hidden by those events and by errors. While
 * started, the activity is registered with BusUtils and handles token events, either by restarting
 * at LoginActivity or by showing a single-login popup.
 */
package com.velnetia.cat.base

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import cn.jpush.android.api.JPushInterface
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.BusUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.impl.LoadingPopupView
import com.velnetia.cat.R
import com.velnetia.cat.activity.person.LoginActivity
import com.velnetia.cat.event.TokenExpiredEvent
import com.velnetia.cat.model.onNetError
import com.velnetia.cat.popup.SinglePointLoginPopup
import com.velnetia.cat.popup.TokenExpiredPopup
import java.lang.reflect.ParameterizedType

abstract class BaseActivity<VM : BaseViewModel> : AppCompatActivity(), LifecycleObserver {

    lateinit var baseActivity: Activity
    lateinit var viewModel: VM
    /**
     * The popup is built on first use and ignores back presses and outside taps, so only code can
     * close it.
     */
    val loadingDialog: LoadingPopupView by lazy {
        XPopup.Builder(this)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .asLoading()
    }

    /**
     * Reads baseActivity, so it must not be touched before onCreate assigns it.
     */
    val singlePointLoginPopup: BasePopupView by lazy {
        XPopup.Builder(baseActivity)
                .dismissOnTouchOutside(false)
                .dismissOnBackPressed(false).asCustom(SinglePointLoginPopup(this))
    }

    val tokenExpiredPopup: BasePopupView by lazy {
        XPopup.Builder(baseActivity)
                .dismissOnTouchOutside(false)
                .dismissOnBackPressed(false).asCustom(TokenExpiredPopup(this))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // viewModel must exist before registerDefUIChange and startObserve read it.
        initVM()
        super.onCreate(savedInstanceState)
        setContentView(layoutId())
        baseActivity = this
        BarUtils.transparentStatusBar(baseActivity)
        BarUtils.setStatusBarLightMode(baseActivity, true)
        ScreenUtils.setPortrait(baseActivity)
        registerDefUIChange()
        initView(savedInstanceState)
        initData()
        startObserve()
    }

    private fun registerDefUIChange() {
        viewModel.defUI.run {
            // Each observer is tied to this activity's lifecycle, so events stop reaching it once
            // the activity is destroyed.
            showDialog.observe(this@BaseActivity, Observer { showLoading() })
            dismissDialog.observe(this@BaseActivity, Observer { dismissLoading() })
            toastEvent.observe(this@BaseActivity, Observer { ToastUtils.showShort(it) })
        }
    }

    abstract fun layoutId(): Int
    abstract fun initView(savedInstanceState: Bundle?)
    abstract fun initData()

    fun setStatusBar(view: View) {
        BarUtils.addMarginTopEqualStatusBarHeight(view)
        BarUtils.setStatusBarColor(baseActivity, ContextCompat.getColor(baseActivity, R.color.color_actionbar))
    }

    open fun startObserve() {
        // A null value is ignored. A non-null exception goes to onError, and the loading popup is
        // closed so a failed request does not leave it on screen.
        viewModel.mException.observe(this, Observer {
            it?.run {
                onError(it)
                dismissLoading()
            }
        })
    }

    fun getErrorView(recyclerView: RecyclerView): View {
        // The view is inflated without attaching it, so it takes the RecyclerView's layout params.
        // A tap reruns initData as a retry.
        return layoutInflater.inflate(R.layout.layout_error_view, recyclerView, false).apply {
            setOnClickListener {
                initData()
            }
        }
    }

    fun showLoading() {
        // The isDismiss and isShow checks stop repeated show or dismiss events from acting twice.
        if (loadingDialog.isDismiss)
            loadingDialog.show()
    }

    fun dismissLoading() {
        if (loadingDialog.isShow)
            loadingDialog.dismiss()
    }

    open fun onError(e: Throwable) {
        e.onNetError { LogUtils.e(it) }
    }


    //创建viewModel
    open fun providerVMClass(): Class<VM>? = null

    private fun initVM() {
        // The first type argument of the direct superclass picks the view model class, and
        // BaseViewModel is used when that argument is not a plain Class. A subclass must therefore
        // extend BaseActivity directly with a concrete type argument, or viewModel is never
        // assigned.
        val type = javaClass.genericSuperclass
        if (type is ParameterizedType) {
            val tClass = type.actualTypeArguments[0] as? Class<VM> ?: BaseViewModel::class.java
            viewModel = ViewModelProvider(this, ViewModelFactory()).get(tClass) as VM
            // Adding the view model as an observer passes this activity's lifecycle events to it;
            // onDestroy removes it again.
            lifecycle.addObserver(viewModel)
        }
    }

    override fun onDestroy() {
        lifecycle.removeObserver(viewModel)
        super.onDestroy()
    }

    @BusUtils.Bus(tag = TokenExpiredEvent.TokenExpiredEventTag, threadMode = BusUtils.ThreadMode.MAIN)
    public fun noParamFun(param: TokenExpiredEvent) {
        // Acts only on code 401, and skips the redirect when LoginActivity is already on top, so
        // repeated events do not stack login screens. Every activity is finished first, so back
        // cannot return to them.
        if (param.code == 401 && ActivityUtils.getTopActivity() !is LoginActivity) {
            ActivityUtils.finishAllActivities()
            ActivityUtils.startActivity(LoginActivity::class.java)
        }
    }

    @BusUtils.Bus(tag = TokenExpiredEvent.SinglePointLoginEventTag, threadMode = BusUtils.ThreadMode.MAIN)
    fun singlePointLoginParamFun(param: TokenExpiredEvent) {
        if (param.code == 401) {
            // The push alias is deleted before the popup opens, and the isShow check keeps the
            // popup from opening twice.
            JPushInterface.deleteAlias(baseActivity, 1)//删除极光别名
            if (!singlePointLoginPopup.isShow) {
                singlePointLoginPopup.show()
            }
        }
    }

    public fun checkNetworkisConnected(): Boolean {
        return NetworkUtils.isConnected()
    }

    override fun onStart() {
        super.onStart()
        // Registration lasts only from onStart to onStop, so only started activities receive bus
        // events.
        BusUtils.register(this)
    }

    override fun onStop() {
        super.onStop()
        BusUtils.unregister(this)
    }

}
