/*
 * Keeps a user's single sign-on state (user name, password, access and refresh tokens, service
 * ticket) in a private SharedPreferences file opened from the config's context. Getters read the
 * stored value each time, and each save method writes one key synchronously. Only the password is
 * encrypted on save and decrypted on read.
 */
package com.quaviro.sso

import android.content.Context
import android.content.SharedPreferences
import net.lanvevan.utils.AndroidKeyStoreUtil

class SsoStore(private val ssoConfig: SsoConfig) {

    companion object {
        protected var spName = "AndroidSsoClient"

        protected var spKey_userName = "userName"
        protected var spKey_password = "password"

        protected var spKey_accessToken = "accessToken"
        protected var spKey_refreshToken = "refreshToken"

        protected var spKey_serviceTicket = "serviceTicket"
    }

    /**
     * Not cached, so every read and write looks up the same spName file.
     */
    protected val sharedPreferences: SharedPreferences get() {
        return ssoConfig.context.getSharedPreferences(spName, Context.MODE_PRIVATE)
    }

    val userName: String? get() {
        return sharedPreferences.getString(spKey_userName, null)
    }

    fun getPassword(): String? {
        // getString yields null when nothing was saved; otherwise decrypt receives what
        // savePassword stored.
        return AndroidKeyStoreUtil().decrypt(ssoConfig.context, sharedPreferences.getString(spKey_password, null))
    }

    val accessToken: String? get() {
        return sharedPreferences.getString(spKey_accessToken, null)
    }

    val refreshToken: String? get() {
        return sharedPreferences.getString(spKey_refreshToken, null)
    }

    val serviceTicket: String? get() {
        return sharedPreferences.getString(spKey_serviceTicket, null)
    }

    fun saveUserName(userName: String?) {
        // commit() writes before returning, so a following read sees the value; putString with
        // null removes the key.
        sharedPreferences.edit().putString(spKey_userName, userName).commit()
    }

    fun savePassword(password: String?) {
        sharedPreferences.edit().putString(spKey_password, AndroidKeyStoreUtil().encrypt(ssoConfig.context, password)).commit()
    }

    fun saveAccessToken(accessToken: String?) {
        sharedPreferences.edit().putString(spKey_accessToken, accessToken).commit()
    }

    fun saveRefreshToken(refreshToken: String?) {
        sharedPreferences.edit().putString(spKey_refreshToken, refreshToken).commit()
    }

    fun saveServiceTicket(serviceTicket: String?) {
        sharedPreferences.edit().putString(spKey_serviceTicket, serviceTicket).commit()
    }

}
