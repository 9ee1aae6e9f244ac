// Stand-in for PersistentCookieJar's persistor (library served by no registry reachable here):
// keeps each cookie in SharedPreferences as its Set-Cookie text, under its domain, path and name.
package com.franmontiel.persistentcookiejar.persistence

import android.content.Context

import okhttp3.Cookie
import okhttp3.HttpUrl.Companion.toHttpUrl

interface CookiePersistor {
    fun loadAll(): List<Cookie>
    fun saveAll(cookies: Collection<Cookie>)
    fun removeAll(cookies: Collection<Cookie>)
}

class SharedPrefsCookiePersistor(context: Context) : CookiePersistor {
    private val prefs = context.getSharedPreferences("CookiePersistence", Context.MODE_PRIVATE)

    private val Cookie.key get() = "$domain|$path|$name"

    // The key starts with the domain: parsing against it restores a host-only cookie as host-only.
    override fun loadAll(): List<Cookie> = prefs.all.mapNotNull { (key, text) ->
        Cookie.parse("http://${key.substringBefore('|')}/".toHttpUrl(), text as String)
    }

    override fun saveAll(cookies: Collection<Cookie>) {
        val editor = prefs.edit()
        cookies.forEach { editor.putString(it.key, it.toString()) }
        editor.apply()
    }

    override fun removeAll(cookies: Collection<Cookie>) {
        val editor = prefs.edit()
        cookies.forEach { editor.remove(it.key) }
        editor.apply()
    }
}
