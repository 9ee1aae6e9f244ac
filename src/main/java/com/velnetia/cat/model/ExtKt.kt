/*
 * Helpers for network work in coroutines. The executeResponse overloads route a response to a
 * success or error block by its msg and code, and the extension forms pass their receiver to them.
 * onNetError shows or logs a message chosen by exception type, then hands the throwable to the
 * caller.
 */
@file:JvmName("ExtKt")

package com.velnetia.cat.model

import android.net.ParseException

import com.blankj.utilcode.util.LogUtils
import com.google.gson.JsonParseException
import com.google.gson.stream.MalformedJsonException
import com.velnetia.cat.model.api.CatBaseResponse
import com.velnetia.cat.model.api.CatResponse
import com.velnetia.cat.utils.ToastUtils

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import javax.net.ssl.SSLException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

import okhttp3.ResponseBody

import org.json.JSONException

/**
 * 名称: ExtKt
 */

suspend fun executeResponse(
        response: CatBaseResponse, successBlock: suspend CoroutineScope.() -> Unit,
        errorBlock: suspend CoroutineScope.() -> Unit,
) {
    // coroutineScope gives each block a scope and returns only when everything the block launched
    // has finished; a failure inside is rethrown to the caller.
    coroutineScope {
        // This check comes first, so a msg containing "HTTP" or "Exception" is only logged and
        // neither block runs, whatever the code; code 404 with msg "not found" reaches errorBlock.
        if (response.msg.contains("HTTP") || response.msg.contains("Exception")) {
            LogUtils.e(response.msg)
        } else if (response.code != 200) {
            errorBlock()
        } else {
            successBlock()
        }
    }
}

/**
 * Same routing as above, for responses that carry a data payload.
 */
suspend fun executeResponse(
        response: CatResponse<*>, successBlock: suspend CoroutineScope.() -> Unit,
        errorBlock: suspend CoroutineScope.() -> Unit,
) {
    coroutineScope {
        if (response.msg.contains("HTTP") || response.msg.contains("Exception")) {
            LogUtils.e(response.msg)
        } else if (response.code != 200) {
            errorBlock()
        } else {
            successBlock()
        }
    }
}

/**
 * The extension compiles to the same JVM signature as the top-level function, so it needs its own
 * JVM name.
 */
@JvmName("executeBaseResponseOf")
suspend fun CatBaseResponse.executeResponse(
        successBlock: suspend CoroutineScope.() -> Unit, errorBlock: suspend CoroutineScope.() -> Unit,
) = executeResponse(this, successBlock, errorBlock)

@JvmName("executeResponseOf")
suspend fun CatResponse<*>.executeResponse(
        successBlock: suspend CoroutineScope.() -> Unit, errorBlock: suspend CoroutineScope.() -> Unit,
) = executeResponse(this, successBlock, errorBlock)

/**
 * Runs successBlock in a child scope whatever the body holds; errorBlock is never called here.
 */
suspend fun executeFileResponse(
        response: ResponseBody, successBlock: suspend CoroutineScope.() -> Unit,
        errorBlock: suspend CoroutineScope.() -> Unit,
) {
    coroutineScope {
        successBlock()
    }
}

/**
 * Shows or logs a message for the throwable, then passes it to func.
 */
fun Throwable.onNetError(func: (Throwable) -> Unit){
    // The first matching branch wins, so each exception type gets exactly one toast or log line.
    when (val error = this) {
        is UnknownHostException -> {
            ToastUtils.showShort("网络超时")
        }
        is ConnectException -> {
            ToastUtils.showShort("网络错误")
        }
        is JsonParseException, is JSONException, is ParseException, is MalformedJsonException -> {
            //  均视为解析错误
            LogUtils.e("解析错误")
        }
        is SSLException -> {
            LogUtils.e("证书出错")
        }
        is SocketTimeoutException -> {
            ToastUtils.showShort("连接超时")
        }
        else -> {
            if (error is UnknownHostException) {
                ToastUtils.showShort("连接超时")
            } else {
                ToastUtils.showShort("网络错误")
            }
        }
    }
    // Called after the message for every throwable, so callers can still reset their own state.
    func(this)
}
