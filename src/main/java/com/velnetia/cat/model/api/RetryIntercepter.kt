/*
 * Re-sends any request whose response is not 2xx, up to maxRetry extra times.
 */
package com.velnetia.cat.model.api

import com.blankj.utilcode.util.LogUtils

import okhttp3.Interceptor
import okhttp3.Response

class RetryIntercepter(var maxRetry: Int) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        var retryNum = 0
        val request = chain.request()
        var response = chain.proceed(request)
        // With maxRetry 2 and constant failure, three requests go out and the last failed response
        // is returned.
        while (!response.isSuccessful && retryNum < maxRetry) {
            retryNum++
            LogUtils.e("重试次数：$retryNum")
            response.close()
            response = chain.proceed(request)
        }
        return response
    }
}
