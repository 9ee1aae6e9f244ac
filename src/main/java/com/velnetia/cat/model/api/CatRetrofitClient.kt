/*
 * Supplies the app's Retrofit services from one singleton: an authorized client, a login client
 * without authorization, and a file client, each created on first use. All three share a
 * persistent cookie jar and one response cache. handleBuilder adds an interceptor that attaches
 * the stored bearer token and rewrites cache headers depending on connectivity.
 */
package com.velnetia.cat.model.api

import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.PathUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.Utils
import com.franmontiel.persistentcookiejar.PersistentCookieJar
import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor
import com.velnetia.cat.config.Config

import java.io.File

import okhttp3.CacheControl
import okhttp3.Cache
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request

object CatRetrofitClient : BaseRetrofitClient() {

    /**
     * Cookies are kept in shared preferences of the application context, so they survive restarts
     * and every client here sees the same cookies.
     */
    private val cookieJar by lazy {
        PersistentCookieJar(
            SetCookieCache(),
            SharedPrefsCookiePersistor(Utils.getApp())
        )
    }

    val service: CatService by lazy {
        getService(CatService::class.java, Config.BASE_URL, true)
    }

    val loginservice: CatService by lazy {
        getService(CatService::class.java, Config.BASE_URL, false)
    }

    val fileService: CatService by lazy {
        getFileService(CatService::class.java, Config.BASE_URL)
    }

    /**
     * One cache for every client built here: OkHttp allows a single Cache on a directory.
     */
    private val cache by lazy {
        val httpCacheDirectory = File(PathUtils.getInternalAppCachePath(), "responses")
        // 10 MiB, that is 10,485,760 bytes.
        val cacheSize = 10L * 1024L * 1024L
        Cache(httpCacheDirectory, cacheSize)
    }

    override fun handleBuilder(builder: OkHttpClient.Builder, needAuthorization: Boolean) {
        val REWRITE_RESPONSE_INTERCEPTOR = Interceptor { chain ->
            val request = chain.request()
            // When offline, the request is forced to the cache and always carries the token,
            // whatever needAuthorization says. The token is read from the userAuthInfo store on
            // every request, so a new token takes effect without rebuilding the client.
            val realRequest: Request = if (!NetworkUtils.isConnected()) {
                request.newBuilder()
                    .cacheControl(CacheControl.FORCE_CACHE)
                    .header(
                        "Authorization",
                        "Bearer ${SPUtils.getInstance("userAuthInfo").getString("token")}"
                    )
                    .build()
            } else {
                if (needAuthorization) {
                    request.newBuilder()
                        .header(
                            "Authorization",
                            "Bearer ${SPUtils.getInstance("userAuthInfo").getString("token")}"
                        )
                        .build()
                } else {
                    request.newBuilder()
                        .build()
                }
            }
            val response = chain.proceed(realRequest)
            // Connectivity is checked again after the call, so the header chosen reflects the
            // state when the response returns; one hour is 3600 seconds.
            if (!NetworkUtils.isConnected()) {
                val maxAge = 60 * 60 // read from cache for 1 hour
                response.newBuilder()
                    .removeHeader("Pragma")
                    .header("Cache-Control", "public, max-age=$maxAge")
                    .build()
            } else {
                // Four weeks comes to 2,419,200 seconds.
                val maxStale = 4 * 7 * 24 * 60 * 60 // tolerate 4-weeks stale
                response.newBuilder()
                    .removeHeader("Pragma")
                    .header("Cache-Control", "public, only-if-cached, max-stale=$maxStale")
                    .build()
            }
        }

        builder.cache(cache)
            .cookieJar(cookieJar)
            .addInterceptor(REWRITE_RESPONSE_INTERCEPTOR)

    }

    /**
     * Adds an interceptor that forwards each request unchanged and returns its response.
     */
    override fun handleFileBuilder(builder: OkHttpClient.Builder) {
        builder.addInterceptor(Interceptor { chain -> chain.proceed(chain.request()) })
    }
}
