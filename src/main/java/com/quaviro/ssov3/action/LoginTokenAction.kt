/*
 * Trades the stored access token for a login token, which SsoClient's loginToken reads after
 * invoke.
 */
package com.quaviro.ssov3.action

import com.quaviro.ssov3.ServiceResultModel

import retrofit2.Call

class LoginTokenAction : BaseAction() {
    lateinit var loginToken: String;
    public override fun invoke() {
        //1.创建call
        val accessToken = ssoClient.ssoStore.accessToken
        if (accessToken == null){
            throw Exception("accessToken required!")
        }
        val call: Call<ServiceResultModel> = authenticationService.getLoginToken(
            accessToken
        )
        //2.发起请求
        //3.处理结果
        val resultModel = resolveResult(call)
        // A reply without login_token throws here, so the lateinit field is set whenever invoke
        // returns normally.
        loginToken = resultModel?.loginToken ?: throw NullPointerException()
    }


}
