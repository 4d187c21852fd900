/*
 * Exchanges the stored access token for an authorization code for the given client id. The code is
 * left in authzCode for SsoClient to return.
 */
package com.quaviro.ssov3.action

import com.quaviro.ssov3.ServiceResultModel

import retrofit2.Call

class AuthzCodeAction(private val clientId: String) : BaseAction() {

    var authzCode: String? = null

    public override fun invoke() {
        val accessToken = ssoClient.ssoStore.accessToken
        // Checked before building the call, so without a stored token no request is sent.
        if (accessToken == null){
            throw Exception("accessToken required!")
        }
        val call: Call<ServiceResultModel> = authenticationService.authzcode(
            clientId,
            accessToken
        )
        //2.发起请求
        val resultModel = resolveResult(call)
        authzCode = resultModel?.code
    }
}
