package com.velnetia.cat.base

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

/**
 * Base of every view model. BaseActivity and BaseFragment observe defUI (loading popup, toasts)
 * and mException (a request that threw).
 */
open class BaseViewModel : ViewModel(), LifecycleObserver {

    val defUI: UIChange by lazy { UIChange() }

    val mException = MutableLiveData<Throwable>()

    /**
     * Runs block on the main thread in viewModelScope; whatever it throws, cancellation aside,
     * goes to mException.
     */
    fun launch(block: suspend CoroutineScope.() -> Unit): Job = viewModelScope.launch(Dispatchers.Main) {
        try {
            block()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            mException.value = e
        }
    }

    fun <T> launchFlow(block: suspend () -> T): Flow<T> = flow { emit(block()) }

    inner class UIChange {
        val showDialog = MutableLiveData<Any?>()
        val dismissDialog = MutableLiveData<Any?>()
        val toastEvent = MutableLiveData<String>()
    }
}
