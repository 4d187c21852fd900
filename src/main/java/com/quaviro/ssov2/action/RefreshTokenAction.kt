/*
 * Trades the stored refresh token for a new access token through the OAuth token endpoint and
 * saves the new token to ssoClient's store.
 */
package com.quaviro.ssov2.action

import android.text.TextUtils

internal class RefreshTokenAction : BaseAction() {
    override fun invoke() {
        val refreshToken = ssoClient.ssoStore.refreshToken

        if (null == refreshToken) {
            throw Exception("refreshToken required!")
        }

        val refresh = authenticationService.refreshToken("clientId", "refresh_token", refreshToken)
        val result = super.callResult(refresh)
        if (TextUtils.isEmpty(result?.accessToken))
            throw Exception("refresh token error:" + result?.errorDesc)

        val ssoStore = ssoClient.ssoStore
        ssoStore.saveAccessToken(result?.accessToken)
        // A reply without a refresh token keeps the old one in the store, so a later refresh
        // reuses it.
        if (!TextUtils.isEmpty(result?.refreshToken)) {
            ssoStore.saveRefreshToken(result?.refreshToken)
        }
    }
}
