/*
 * Uses the stored refresh token to get a new access token and saves it. The refresh token is
 * replaced only when the reply carries one.
 */
package com.quaviro.ssov3.action

import android.text.TextUtils

import com.quaviro.ssov3.ServiceResultModel

import retrofit2.Call

class RefreshTokenAction : BaseAction() {

    public override fun invoke() {
        //1.创建call
        val refreshToken = ssoClient.ssoStore.refreshToken
        // Fails before any request when no refresh token is stored.
        if (refreshToken == null){
            throw Exception("refreshToken required!")
        }
        val call: Call<ServiceResultModel> = authenticationService.refreshToken(
            "refresh_token",
            refreshToken
        )
        //2.发起请求
        val resultModel = resolveResult(call)

        //3.处理结果
        if (TextUtils.isEmpty(resultModel?.accessToken)) {
            // Unlike LoginAction, an empty access token is rejected here before anything is saved.
            throw Exception("accessToken empty!")
        }
        val ssoStore = ssoClient.ssoStore
        ssoStore.saveAccessToken(resultModel?.accessToken)
        // When the reply omits the refresh token or sends it empty, the old one is kept for later
        // refreshes.
        if (!TextUtils.isEmpty(resultModel?.refreshToken)){
            ssoStore.saveRefreshToken(resultModel?.refreshToken)
        }
    }
}
