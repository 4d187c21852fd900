/*
 * Holds a login response. Every field is a nullable String that stays null until set, and each
 * field carries a ResultKey name such as "error_code" or "ex.token". Field names and key names do
 * not always match: token carries "ex.token" and serviceTicket carries "ex.service_ticket".
 */
package com.quaviro.ssov2

import com.quaviro.ssov2.resolve.ResultKey

class LoginResultModel {
    @ResultKey(name = "error")
    var error: String? = null

    @ResultKey(name = "error_code")
    var errorCode: String? = null

    @ResultKey(name = "token_type")
    var tokenType: String? = null

    @ResultKey(name = "ex.status")
    var exStatus: String? = null

    @ResultKey(name = "ex.uid")
    var exUid: String? = null

    @ResultKey(name = "ex.token")
    var token: String? = null

    @ResultKey(name = "ex.token_expires")
    var tokenExpires: String? = null

    @ResultKey(name = "ex.service_ticket")
    var serviceTicket: String? = null

    @ResultKey(name = "ex.login_ticket")
    var exLoginTicket: String? = null

    @ResultKey(name = "identity")
    var identity: String? = null

    @ResultKey(name = "mode")
    var mode: String? = null

    @ResultKey(name = "ex.enabled")
    var exEnabled: String? = null

    @ResultKey(name = "ex.auth_type")
    var exAuthType: String? = null

    /**
     * The oauth refresh and access tokens come in as a pair, and only the access token has its own
     * expiry key.
     */
    @ResultKey(name = "ex.oauth_refresh_token")
    var oauthRefreshToken: String? = null

    @ResultKey(name = "ex.oauth_access_token")
    var oauthAccessToken: String? = null

    @ResultKey(name = "ex.oauth_access_token_expires")
    var oauthAccessTokenExpires: String? = null

    @ResultKey(name = "ex.control_client")
    var exControlClient: String? = null

    @ResultKey(name = "ex.eCode")
    var exECode: String? = null

}
