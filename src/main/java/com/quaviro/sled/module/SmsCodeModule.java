/*
 * Gson-mapped holder for an SMS code reply. codeId and expires are filled from JSON fields of the
 * same names, and expires stays 0 when the field is absent.
 */
package com.quaviro.sled.module;

import com.google.gson.annotations.SerializedName;

public class SmsCodeModule {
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
