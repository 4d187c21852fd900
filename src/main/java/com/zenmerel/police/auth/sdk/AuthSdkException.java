package com.zenmerel.police.auth.sdk;

/** A misuse of the SDK, such as installing the default instance twice. */
public class AuthSdkException extends RuntimeException {
    public AuthSdkException(String message) {
        super(message);
    }
}
