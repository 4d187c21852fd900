/*
 * Single entry point that runs each authentication step as a BaseAction against one shared config,
 * token store and service. Each public method builds an action and passes it to doAction, which
 * injects the service and this client and then invokes it. The method then reads any result off
 * the action. Failures are printed and rethrown as SsoException, so callers catch one type. The
 * client is built lazily, once, behind instance.
 */
package com.quaviro.ssov3

import com.quaviro.sso.SsoConfig
import com.quaviro.sso.SsoStore
import com.quaviro.sso.exception.SsoException
import com.quaviro.ssov3.action.AuthzCodeAction
import com.quaviro.ssov3.action.BaseAction
import com.quaviro.ssov3.action.LoginAction
import com.quaviro.ssov3.action.LoginTokenAction
import com.quaviro.ssov3.action.RefreshTokenAction
import com.quaviro.ssov3.netapi.DefaultAuthenticationServiceImpl
import com.quaviro.ssov3.netapi.IAuthenticationService

class SsoClient private constructor() {
    val ssoConfig: SsoConfig = SsoConfig.getInstance()
    val ssoStore: SsoStore = SsoStore(ssoConfig)
    val authenticationService: IAuthenticationService = DefaultAuthenticationServiceImpl(ssoConfig).service

    /**
     * Both lateinit fields must be set before invoke, because every action reads
     * ssoClient.ssoStore and calls authenticationService inside invoke.
     */
    fun doAction(action: BaseAction) {
        try {
            action.authenticationService = authenticationService
            action.ssoClient = this
            action.invoke()
        } catch (e: Throwable) {
            e.printStackTrace()
            // An SsoException is rethrown unchanged; any other Throwable is wrapped in a new
            // SsoException.
            val exception: SsoException = if (e is SsoException) {
                e
            } else{
                SsoException(e)
            }
            throw exception
        }
    }


    fun login(userName: String, passWord:String, loginMode: LoginAction.LoginMode){
        val loginAction = LoginAction(userName, passWord, loginMode)
        doAction(loginAction)
    }

    fun refreshToken(){
        val refreshTokenAction = RefreshTokenAction()
        doAction(refreshTokenAction)
    }

    /**
     * Every read of this property sends a new request. The value is never null, because
     * LoginTokenAction throws when the reply has no login token.
     */
    val loginToken: String
        get() {
            val loginTicketAction = LoginTokenAction()
            doAction(loginTicketAction)
            return loginTicketAction.loginToken
        }

    /**
     * Returns null when the reply carried no code, where loginToken would throw instead.
     */
    fun getAuthzCode(clientId: String): String? {
        val authzCodeAction = AuthzCodeAction(clientId)
        doAction(authzCodeAction)
        return authzCodeAction.authzCode
    }

    companion object {
        val instance: SsoClient
            get() {
                return Inner.instance
            }

        /**
         * The holder object is initialised on first access, so the client, with its config, store
         * and service, is created only when instance is first read.
         */
        private object Inner {
            val instance = SsoClient()
        }
    }

}
