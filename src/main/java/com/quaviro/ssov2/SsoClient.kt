/*
 * Runs sign-on actions through one shared client. doAction gives an action the authentication
 * service and this client, invokes it, and rethrows any failure as SsoException. Each public entry
 * point builds an action, runs it, and then reads results back from it, as getLoginTicket does
 * with loginTicket.
 */
package com.quaviro.ssov2

import com.quaviro.sso.SsoConfig
import com.quaviro.sso.SsoStore
import com.quaviro.sso.exception.SsoException
import com.quaviro.ssov2.action.BaseAction
import com.quaviro.ssov2.action.LoginAction
import com.quaviro.ssov2.action.LoginTicketAction
import com.quaviro.ssov2.action.RefreshTokenAction
import com.quaviro.ssov2.netapi.DefaultAuthenticationServiceImpl
import com.quaviro.ssov2.netapi.IAuthenticationService

/** 单点登录功能客户端类
 */
@Suppress("LeakingThis")
class SsoClient private constructor() {

    /** 客户端配置类
     */
    private val ssoConfig = SsoConfig.getInstance()

    /** 客户端持久化存储连接类
     */
    val ssoStore = SsoStore(ssoConfig)

    /** 认证服务接口
     */
    private val authenticationService: IAuthenticationService = DefaultAuthenticationServiceImpl(ssoConfig).service

    /**
     * The holder object builds the single instance on the first getInstance call.
     */
    companion object {
        private object Inner {
            private val instance = SsoClient()
            fun getInstance() = instance
        }

        /** 获取SsoClient单例
         */
        fun getInstance() = Inner.getInstance()
    }

    /** 同步获取loginTicket
     */
    fun getLoginTicket(): String? {
        val action = LoginTicketAction()
        doAction(action)
        return action.loginTicket
    }

    /** 执行Action
     */
    internal fun doAction(action: BaseAction) {
        // The service and the client are set before invoke, so the action can use both while it
        // runs.
        try {
            // 设置网络请求执行器
            action.authenticationService = this.authenticationService
            // 绑定客户端
            action.ssoClient = this
            // 执行Action
            action.invoke()
        } catch (e: Throwable) {
            // Every Throwable, even one that is already an SsoException, is wrapped again, so
            // callers only ever see SsoException.
            e.printStackTrace()
            throw SsoException(e)
        }
    }

    /** 登录
     */
    internal fun login(userName: String, passWord: String, loginMode: LoginAction.LoginMode) {
        val action = LoginAction(userName, passWord, loginMode)
        doAction(action)
    }

    /** 刷新accessToken
     */
    fun refreshToken() {
        val action = RefreshTokenAction()
        doAction(action)
    }

}
