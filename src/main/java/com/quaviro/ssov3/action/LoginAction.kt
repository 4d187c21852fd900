/*
 * Logs in with the password grant and stores the returned access and refresh tokens. A server
 * refusal is kept in a companion field shared by all instances. Later automatic logins then fail
 * at once with that same exception, until a manual login clears it.
 */
package com.quaviro.ssov3.action

import android.text.TextUtils

import com.quaviro.sso.SsoConfig
import com.quaviro.sso.exception.ServerRefuseException
import com.quaviro.ssov3.ServiceResultModel

import retrofit2.Call

class LoginAction(
    private val userName: String,
    private val passWord: String,
    private val loginMode: LoginMode
) : BaseAction() {

    companion object{
        var serverRefuseException:ServerRefuseException? = null
    }
    public override fun invoke() {
        // Locking on the config singleton serialises concurrent logins, so the refusal check and
        // its update happen as one step.
        synchronized(SsoConfig.getInstance()){
            if (loginMode == LoginMode.manual){
                serverRefuseException = null
            }
            // Example: a manual login gets an error reply and stores the refusal. A later auto
            // login rethrows it without a request, while the next manual login resets it and tries
            // again.
            if (serverRefuseException!=null)throw serverRefuseException!!
            val call: Call<ServiceResultModel> = authenticationService.login(
                "password",
                userName,
                passWord
            )
            //2.发起请求
            val resultModel = callResult(call)

            //3.处理结果
            if (!TextUtils.isEmpty(resultModel?.error)) {
                serverRefuseException = ServerRefuseException("login fail:${resultModel?.error},desc:${resultModel?.errorDesc}")
                throw serverRefuseException as Throwable
            }
            //4.存token
            val ssoStore = ssoClient.ssoStore
            // Both tokens are passed on exactly as the reply gave them; no field other than error
            // is checked first.
            ssoStore.saveAccessToken(resultModel?.accessToken)
            ssoStore.saveRefreshToken(resultModel?.refreshToken)
        }

    }

    enum class LoginMode{
        auto,manual
    }
}
