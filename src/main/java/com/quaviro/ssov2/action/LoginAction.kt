/*
 * Logs in with a user name and password while holding the monitor of SsoConfig.getInstance(), and
 * on an ok reply stores the access token, refresh token and service ticket in ssoClient's store. A
 * refused reply is saved in the companion field and then thrown, so later auto logins rethrow it
 * without sending a request until a manual login clears it and tries again.
 */
package com.quaviro.ssov2.action

import com.quaviro.sso.SsoConfig
import com.quaviro.sso.exception.ServerRefuseException
import com.quaviro.ssov2.LoginResultModel
import com.quaviro.ssov2.resolve.SsoV2ResultResolver

internal class LoginAction(
    private val userName: String,
    private val passWord: String,
    private val loginMode: LoginMode
) : BaseAction() {
    enum class LoginMode {
        auto,
        manual
    }

    override fun invoke() {
        synchronized(SsoConfig.getInstance()) {
            // A remembered server refusal blocks further logins until a manual login clears it
            if (LoginMode.manual == loginMode) {
                serverRefuseException = null
            }

            if (null != serverRefuseException) {
                throw serverRefuseException!!
            }

            val call =
                authenticationService.login("checkid_setup", "clientId", "password", "y", userName, passWord, "y")
            // A bad HTTP status throws a plain Exception here and leaves serverRefuseException
            // unchanged.
            val result = super.callResult(call)
            val model = LoginResultModel()
            val resolver = SsoV2ResultResolver(result!!)
            resolver.fillIn(model)
            if (!"ok".equals(model.mode)) {
                val exception = ServerRefuseException("mode:" + model.mode + ",error:" + model.error)
                serverRefuseException = exception
                throw exception
            } else {
                ssoClient.ssoStore.run {
                    saveAccessToken(model.oauthAccessToken)
                    saveRefreshToken(model.oauthRefreshToken)
                    saveServiceTicket(model.serviceTicket)
                }
            }
        }
    }

    companion object {
        /**
         * One value is shared by every LoginAction, and invoke reads and writes it inside the
         * lock.
         */
        var serverRefuseException: ServerRefuseException? = null
    }
}
