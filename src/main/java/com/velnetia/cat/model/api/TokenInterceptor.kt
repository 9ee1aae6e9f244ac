/*
 * Checks each response after it arrives and can replace it with a retried one. A header dump
 * containing "blacklist" posts a single-point-login event, and that response is returned
 * unchanged. Otherwise, when authorization is needed and the token counts as expired, refreshToken
 * calls refreshTokens synchronously and saveLoginInfo stores the new login data in the
 * "userAuthInfo" preferences. The request is then sent again with the new bearer token. If the
 * refresh fails, a token-expired event is posted instead.
 */
package com.velnetia.cat.model.api

import com.blankj.utilcode.util.BusUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.TimeUtils
import com.velnetia.cat.event.TokenExpiredEvent
import com.velnetia.cat.model.bean.req.RefreshTokenReq
import com.velnetia.cat.model.bean.resp.RefreshTokenResp
import com.velnetia.cat.model.repository.MainRepository

import java.io.IOException

import kotlin.jvm.Synchronized

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class TokenInterceptor(var needAuthorization: Boolean) : Interceptor {
    /**
     * Because intercept is synchronized on this instance, requests sharing one TokenInterceptor
     * pass through one at a time, network wait included, so at most one refresh runs at once.
     */
    @Synchronized
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()

        val originalResponse = chain.proceed(originalRequest)

        // The dump holds both header names and values, so "blacklist" appearing anywhere in either
        // triggers this branch. The event carries the HTTP status code.
        if (originalResponse.headers.toString().contains("blacklist")) {
            BusUtils.post(TokenExpiredEvent.SinglePointLoginEventTag, TokenExpiredEvent(originalResponse.code))
            return originalResponse
        }

        // Kotlin's and does not short-circuit, so isTokenExpired reads preferences even when
        // needAuthorization is false.
        if (needAuthorization and isTokenExpired(originalResponse)) {
            return loginAndReSendOriginalRequest(originalRequest, originalResponse, chain)
        }

        return originalResponse
    }

    @Synchronized
    private fun loginAndReSendOriginalRequest(originalRequest: Request, originalResponse: Response, chain: Interceptor.Chain): Response {

        var newResponse = originalResponse
        // The refresh runs synchronously on this thread. A request that already succeeded is not
        // sent again. On failure the expired response is returned, and the event carries its HTTP code.
        refreshToken( onSuccess = {
            if (newResponse.isSuccessful) return@refreshToken
            val newRequest = replaceTokenInHeader(originalRequest, it.token)
            newResponse.close()
            newResponse = chain.proceed(newRequest)
        },
        onError = {
            BusUtils.post(TokenExpiredEvent.TokenExpiredEventTag, TokenExpiredEvent(newResponse.code))
        })

        return newResponse
    }

    //生成token并替换请求头，重新发送请求
    fun replaceTokenInHeader(request: Request, token: String): Request {
       // Removing first leaves exactly one Authorization header, however many the original request
       // carried.
       return request.newBuilder()
            .removeHeader("Authorization")
            .addHeader("Authorization", "BEARER $token")
            .build()
    }

    fun refreshToken(onSuccess: ((RefreshTokenResp) -> Unit)? = null, onError: ((String) -> Unit)?) {
        val sp = SPUtils.getInstance("userAuthInfo")
        val id = sp.getLong("id")
        val oldRefreshToken = sp.getString("refreshToken")
        val tokenExpiredTime = sp.getString("tokenExpiredTime")

        val reqBody = MainRepository.assembleRequestBody(RefreshTokenReq(id, oldRefreshToken))
        val call = CatRetrofitClient.loginservice.refreshTokens(reqBody)
        // execute blocks this thread. A network failure throws an IOException, which leaves
        // intercept and fails the original call.
        val res = call.execute()     //同步调用，在拦截器中直接等待结果
        // onError gets the body's msg, or the HTTP status message when there is no body.
        if (res.body() != null) {

            val resp = res.body()!!.data
            if (resp != null) {
                //成功时的回调
                saveLoginInfo(resp)
                onSuccess?.invoke(resp)
            } else {   //服务器请求失败但是有返回数据时的回调
                // If both data and msg are null, neither callback runs, no event is posted, and
                // the expired response is returned.
                res.body()?.msg?.let {
                    onError?.invoke(it)
                }
            }
        } else {  //服务器请求时失败，或者项目BUG时导致返回空
            res.message().let {
                onError?.invoke(it)
            }
        }
    }

    private fun saveLoginInfo(resp: RefreshTokenResp?) {
        if (resp != null) {
            val sp = SPUtils.getInstance("userAuthInfo")
            // resp.id must be non-null, otherwise the !! operator throws here.
            sp.put("id", resp.id!!)
            sp.put("name", resp.name)
            sp.put("picture", resp.picture)
            sp.put("token", resp.token)
            sp.put("tokenExpiredTime", resp.tokenExpiredTime)
            sp.put("refreshToken", resp.refreshToken)
        }
    }

    private fun isTokenExpired(response: Response): Boolean {
        // 检查 token 是否过期
        val sp = SPUtils.getInstance("userAuthInfo")
        // The stored expiry is epoch seconds kept as text, and toLong throws if it is not numeric.
        // For example, a stored value of 1000000 with the current time at 999500 leaves 500 s,
        // which is under 600, so the token is refreshed.
        val tokenExpiredTime = sp.getString("tokenExpiredTime")
        // 剩余有效期不足10分钟，或HTTP状态码为401（未授权）时视为过期
        val expired = if (!tokenExpiredTime.isNullOrEmpty()){
            (tokenExpiredTime.toLong() - TimeUtils.getNowMills() / 1000 < (60 * 10)) or (response.code == 401)
        } else {
            val TokenExpiredTime = TimeUtils.getNowMills() / 1000 + 6000 // 过期时间
            // The computed expiry is about 6000 s ahead, so this is false, and with no stored
            // expiry only the 401 checks decide.
            val time = TokenExpiredTime - (TimeUtils.getNowMills() / 1000) < 60 * 10 // 剩余不足10分钟
            time or (response.code == 401)
        }
        // 响应消息中包含401时也视为过期
        return expired or response.message.contains("401")
    }
}
