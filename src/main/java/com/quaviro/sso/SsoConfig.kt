/*
 * Holds one shared set of sign-on settings, created on first getInstance and filled in by the app
 * before SsoStore and SsoClient read them.
 */
package com.quaviro.sso

import android.content.Context
import okhttp3.OkHttpClient

@Suppress("LeakingThis")
class SsoConfig {

    companion object {
        private object Inner {
            private val instance = SsoConfig()
            fun getInstance() = instance
        }

        fun getInstance() = Inner.getInstance()
    }

    var clientId: String? = null

    var clientSecret: String? = null

    lateinit var baseUrl: String
        private set

    fun setBaseUrl(url: String): SsoConfig {
        // Adds a slash only when one is missing, so "a/b" and "a/b/" both become "a/b/".
        baseUrl = if (url.endsWith('/')) url else (url + '/')
        return this
    }

    lateinit var context: Context

    var okHttpClientBuilder: OkHttpClient.Builder? = null

}
