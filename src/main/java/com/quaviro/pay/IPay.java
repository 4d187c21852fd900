package com.quaviro.pay;

import android.content.Context;

import java.util.Map;

/**
 * A payment SDK that {@link PayPlugin} loads through {@link java.util.ServiceLoader} and picks by its
 * pay type (the "paySdk" parameter): it is registered with the page's parameters, then pays.
 */
public interface IPay {
    String payType();

    void register(Context context, Map params) throws Throwable;

    void unregister(Context context) throws Throwable;

    void pay(Map params) throws Throwable;

    /** A payment refused or failed, with the SDK's error code; PayPlugin hands both back to the page. */
    class PayException extends Exception {
        public final int errCode;
        public final String message;

        public PayException(int errCode, String message) {
            super(message);
            this.errCode = errCode;
            this.message = message;
        }
    }
}
