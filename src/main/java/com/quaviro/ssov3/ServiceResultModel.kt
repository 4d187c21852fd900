/*
 * Carries the fields of the authentication service's JSON replies, each bound to its key through
 * Gson's @SerializedName. The actions in this package read the tokens, the code, and error with
 * errorDesc from it.
 */
package com.quaviro.ssov3

import com.google.gson.annotations.SerializedName

class ServiceResultModel {
    @SerializedName("access_token")
    var accessToken: String? = null

    @SerializedName("error")
    var error: String? = null

    @SerializedName("code")
    var code: String? = null

    @SerializedName("error_description")
    var errorDesc: String? = null

    @SerializedName("expires_in")
    var expiresIn: String? = null

    @SerializedName("scope")
    var scope: String? = null

    @SerializedName("token_type")
    var tokenType: String? = null

    @SerializedName("uid")
    var uid: String? = null

    @SerializedName("refresh_token")
    var refreshToken: String? = null

    @SerializedName("login_token")
    var loginToken: String? = null

    /**
     * A reply without this key leaves 0, as it does for status.
     */
    @SerializedName("enabled")
    var enabled = 0

    @SerializedName("eCode")
    private var eCode: String? = null

    @SerializedName("status")
    var status = 0

    @SerializedName("control_client")
    var controlClient: String? = null
}
