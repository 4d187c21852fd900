/*
 * Gson fills these nullable fields by SerializedName, so "error_description" goes into errorDesc;
 * keys missing from the response leave their fields null.
 */
package com.quaviro.ssov2

import com.google.gson.annotations.SerializedName

class RefreshTokenResultModel {

    @SerializedName("error")
    var error: String? = null

    @SerializedName("error_description")
    var errorDesc: String? = null

    @SerializedName("access_token")
    var accessToken: String? = null

    @SerializedName("refresh_token")
    var refreshToken: String? = null

}
