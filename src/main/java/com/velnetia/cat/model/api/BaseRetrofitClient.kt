/*
 * Builds Retrofit service proxies over OkHttp clients whose setup is split between this base and a
 * subclass. Each call to getService or getFileService builds a fresh Retrofit and OkHttpClient
 * with a Gson converter. getClient first adds the shared interceptors and timeouts, then hands the
 * builder to the subclass through handleBuilder before building it.
 */
package com.velnetia.cat.model.api

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

abstract class BaseRetrofitClient {
    fun <S> getService(serviceClass: Class<S>, baseUrl: String, needAuthorization: Boolean): S =
        Retrofit.Builder()
            .client(getClient(needAuthorization, false))
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(baseUrl)
            .build()
            .create(serviceClass)

    fun <S> getFileService(serviceClass: Class<S>, baseUrl: String): S =
        Retrofit.Builder()
            .client(getClient(true, true))
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(serviceClass)

    private fun getClient(needAuthorization: Boolean, isFile: Boolean): OkHttpClient {
        val builder = OkHttpClient.Builder()

        // Ordinary clients log at BASIC level, add TokenInterceptor and set 20-second connect,
        // read and write timeouts; file clients get only the connect timeout.
        if (!isFile) {
            val logger = HttpLoggingInterceptor()
            logger.level = HttpLoggingInterceptor.Level.BASIC
            builder.addInterceptor(logger)
                .addInterceptor(TokenInterceptor(needAuthorization))
                .connectTimeout(TIME_OUT.toLong(), TimeUnit.SECONDS)
                .readTimeout(TIME_OUT.toLong(), TimeUnit.SECONDS)
                .writeTimeout(TIME_OUT.toLong(), TimeUnit.SECONDS)
        } else {
            builder.connectTimeout(TIME_OUT.toLong(), TimeUnit.SECONDS)
        }

        // Runs for file clients too, with needAuthorization true; interceptors added here come
        // after the logger and TokenInterceptor.
        handleBuilder(builder, needAuthorization)

        return builder.build()
    }

    protected abstract fun handleBuilder(builder: OkHttpClient.Builder, needAuthorization: Boolean)

    protected abstract fun handleFileBuilder(builder: OkHttpClient.Builder)

    companion object {

        private const val TIME_OUT = 20
    }

}
