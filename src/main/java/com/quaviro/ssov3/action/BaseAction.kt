/*
 * Base for the single-request SSO steps. SsoClient fills the two lateinit fields and then calls
 * invoke. Subclasses run their Retrofit call through callResult, most of them by way of
 * resolveResult.
 */
package com.quaviro.ssov3.action

import android.text.TextUtils

import com.quaviro.ssov3.ServiceResultModel
import com.quaviro.ssov3.SsoClient
import com.quaviro.ssov3.netapi.IAuthenticationService

import retrofit2.Call

abstract class BaseAction {

    lateinit var authenticationService: IAuthenticationService
    lateinit var ssoClient: SsoClient


    @Throws(Exception::class)
    abstract operator fun invoke()


    /**
     * A non-empty error field becomes an exception carrying error and errorDesc, even on an HTTP
     * success. A null body is returned as null.
     */
    protected fun resolveResult(call: Call<ServiceResultModel>): ServiceResultModel? {
        val resultModel = callResult(call)
        //3.处理结果
        if (!TextUtils.isEmpty(resultModel?.error)) {
            throw Exception("login fail:${resultModel?.error},desc:${resultModel?.errorDesc}")
        }
        return resultModel
    }

    protected fun <T> callResult(call: Call<T>): T? {
        val response = call.execute()
        // Codes 200 through 300 inclusive pass, so 300 is accepted while 199 and 301 throw.
        // execute blocks the calling thread.
        if (response.code() < 200 || response.code() > 300) {
            throw Exception("sso response error code:${response.code()}")
        }
        return response.body()
    }

}
