/*
 * Base fragment that inflates a subclass-supplied layout, then in onViewCreated builds the view
 * model, runs initView and initData, and starts observing. The view model comes from the
 * subclass's generic type argument and is a lifecycle observer until onDestroy. Errors posted to
 * mException reach onError, and subclasses get a lazy loading popup and an error view.
 */
package com.velnetia.cat.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.LoadingPopupView
import com.velnetia.cat.R
import java.lang.reflect.ParameterizedType

abstract class BaseFragment<VM : BaseViewModel> : Fragment() {
    protected lateinit var viewModel: VM
    val dialog: LoadingPopupView by lazy {
        XPopup.Builder(context).asLoading()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(layoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // initVM must come first because startObserve reads viewModel.
        initVM()
        initView(savedInstanceState)
        initData()
        startObserve()
        super.onViewCreated(view, savedInstanceState)
    }

    abstract fun layoutId(): Int
    abstract fun initView(savedInstanceState: Bundle?)
    abstract fun initData()
    open fun startObserve() {
        viewModel.mException.observe(viewLifecycleOwner, Observer { it?.let { onError(it) } })
    }

    open fun onError(e: Throwable) {

    }

    // Resolves the VM type argument of the subclass; falls back to BaseViewModel
    private fun initVM() {
        (javaClass.genericSuperclass as? ParameterizedType)?.run {
            // A type argument that is not a plain Class, such as a type variable, takes the
            // fallback; the factory then instantiates the class reflectively.
            viewModel = ViewModelProvider(this@BaseFragment, ViewModelFactory()).get((actualTypeArguments.get(0) as? Class<VM>)?: BaseViewModel::class.java as Class<VM>)
            lifecycle.addObserver(viewModel )
        }
    }

    override fun onDestroy() {
        lifecycle.removeObserver(viewModel)
        super.onDestroy()
    }

    fun showLoading() {
        dialog.show()
    }

    fun dismissLoading() {
        if (dialog.isShow) {
            dialog.dismiss()
        }
    }

    /**
     * Tapping this view reruns initData, which makes initData the reload path.
     */
    fun getErrorView(recyclerView: RecyclerView) : View{
        return layoutInflater.inflate(R.layout.layout_error_view, recyclerView, false).also {
            it.setOnClickListener {
                initData()
            }
        }
    }
}
