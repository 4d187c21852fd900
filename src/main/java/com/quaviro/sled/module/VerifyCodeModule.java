/*
 * Gson-mapped holder for a code id and an expiry integer, read from the JSON keys "codeId" and
 * "expires".
 */
package com.quaviro.sled.module;

import com.google.gson.annotations.SerializedName;

public class VerifyCodeModule {

    @SerializedName("codeId")
    private String codeId;
    @SerializedName("expires")
    private int expires;

    public String getCodeId() {
        return codeId;
    }

    public void setCodeId(String codeId) {
        this.codeId = codeId;
    }

    public int getExpires() {
        return expires;
    }

    public void setExpires(int expires) {
        this.expires = expires;
    }
}
