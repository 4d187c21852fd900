package com.zenmerel.police.auth.sdk;

/** The user the authentication client verified (filled from its JSON answer by field name). */
public class AuthUser {
    private String code;
    private String token;

    public String getCode() {
        return code;
    }

    public String getToken() {
        return token;
    }
}
