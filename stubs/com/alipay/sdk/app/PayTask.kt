// Stand-in for the Alipay SDK (com.alipay.sdk.app): payment and sign-in need the Alipay app and
// its servers, which can't be had here. Every payment answers unpaid and every sign-in not
// authorised: resultStatus "6001" (the user cancelled), with "result" and "memo".
// Only a test may make them answer otherwise, by setting PayTask.answer / AuthTask.answer from
// code that lies among the tests (null by default; nothing in the app or the start sets them).
package com.alipay.sdk.app

import android.app.Activity

private fun cancelled() = mapOf("resultStatus" to "6001", "result" to "", "memo" to "用户中途取消")

class PayTask(activity: Activity) {
    fun payV2(orderInfo: String, isShowPayLoading: Boolean): Map<String, String> = answer?.invoke(orderInfo) ?: cancelled()

    companion object {
        @Volatile
        var answer: ((String) -> Map<String, String>)? = null
    }
}

class AuthTask(activity: Activity) {
    fun authV2(authInfo: String, isShowLoading: Boolean): Map<String, String> = answer?.invoke(authInfo) ?: cancelled()

    companion object {
        @Volatile
        var answer: ((String) -> Map<String, String>)? = null
    }
}
