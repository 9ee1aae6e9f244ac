// Stand-in for PersistentCookieJar's cookie cache (library served by no registry reachable here):
// an in-memory set where a cookie replaces the one of the same name, domain and path.
package com.franmontiel.persistentcookiejar.cache

import okhttp3.Cookie

interface CookieCache : Iterable<Cookie> {
    fun addAll(cookies: Collection<Cookie>)
    fun removeAll(cookies: Collection<Cookie>)
}

class SetCookieCache : CookieCache {
    private val cookies = LinkedHashMap<String, Cookie>()

    private val Cookie.key get() = "$name|$domain|$path"

    override fun addAll(cookies: Collection<Cookie>) = cookies.forEach { this.cookies[it.key] = it }

    override fun removeAll(cookies: Collection<Cookie>) = cookies.forEach { this.cookies.remove(it.key) }

    override fun iterator(): Iterator<Cookie> = cookies.values.toList().iterator()
}
