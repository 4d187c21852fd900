/*
 * Runs one SSO request per action: a caller assigns authenticationService and ssoClient, then
 * calls invoke, which builds a call and executes it on the calling thread through callResult.
 */
package com.quaviro.ssov2.action

import com.quaviro.ssov2.LoginResultModel
import com.quaviro.ssov2.SsoClient
import com.quaviro.ssov2.netapi.IAuthenticationService
import com.quaviro.ssov2.resolve.SsoV2ResultResolver
import retrofit2.Call

internal abstract class BaseAction {
    lateinit var authenticationService: IAuthenticationService
    lateinit var ssoClient: SsoClient

    abstract fun invoke()

    /**
     * Throws if the body is null or the resolved mode is anything but ok; for example, mode denied
     * with error x gives the message mode:denied,error:x.
     */
    protected fun resolveResult(call: Call<String>): LoginResultModel {
        val callResult = callResult(call)
        val result = LoginResultModel()
        val resolver = SsoV2ResultResolver(callResult!!)
        resolver.fillIn(result)
        if (!"ok".equals(result.mode)) {
            throw Exception("mode:" + result.mode + ",error:" + result.error)
        }

        return result
    }

    protected fun <T> callResult(call: Call<T>): T? {
        val response = call.execute()
        if (response.code() < 200 || response.code() > 300)
            throw Exception("sso response error code:" + response.code())

        return response.body()
    }
}
