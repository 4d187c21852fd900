package com.quaviro.sled.model;

/**
 * A day's sign-in upload state.
 */
public class UploadSigninModel {
    protected String date;
    protected String sign;
    protected boolean exist;

    public String getDate() {
        return date;
    }

    public String getSign() {
        return sign;
    }

    public boolean isExist() {
        return exist;
    }
}
