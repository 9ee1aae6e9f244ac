// Stand-in for PersistentCookieJar (com.github.franmontiel:PersistentCookieJar, served by no registry
// reachable here). Only what CatRetrofitClient calls: an OkHttp CookieJar that keeps the cookies of
// every reply in a cache and the lasting ones in a persistor, and drops them once expired.
package com.franmontiel.persistentcookiejar

import com.franmontiel.persistentcookiejar.cache.CookieCache
import com.franmontiel.persistentcookiejar.persistence.CookiePersistor

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

class PersistentCookieJar(private val cache: CookieCache, private val persistor: CookiePersistor) : CookieJar {

    init {
        cache.addAll(persistor.loadAll())
    }

    @Synchronized
    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        cache.addAll(cookies)
        persistor.saveAll(cookies.filter { it.persistent })
    }

    @Synchronized
    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        val now = System.currentTimeMillis()
        val expired = cache.filter { it.expiresAt < now }
        cache.removeAll(expired)
        persistor.removeAll(expired)
        return cache.filter { it.matches(url) }
    }
}
