/*
 * Fluent builder for AuthSDK settings: callers chain setters on an AuthConfig from builder(), then
 * either call build() for a new AuthSDK or install it as the process-wide default. It holds the
 * method-type code, the de-duplicated auth types with a parallel list of their type codes, and a
 * theme color.
 */
package com.zenmerel.police.auth.sdk;

import android.graphics.Color;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AuthConfig implements Serializable {

    private static final String CONFIG_TAG = AuthConfig.class.getCanonicalName();

    /**
     * Stores the numeric code of an AuthMethodType rather than the enum, so the default value is
     * 1.
     */
    int config_type = AuthMethodType.AUTH_METHOD_DEFAULT.type;
    List<AuthType> mAuthTypes = new ArrayList<>();
    List<Integer> mSendTypes = new ArrayList<>();
    int themeColor = Color.parseColor("#40A9FF");

    AuthConfig() {

    }

    public static AuthConfig builder() {
        return new AuthConfig();
    }

    public AuthConfig setDefault() {
        this.config_type = AuthMethodType.AUTH_METHOD_DEFAULT.type;
        return this;
    }

    public AuthConfig setAuthMethodType(AuthMethodType type) {
        this.config_type = type.type;
        return this;
    }

    public AuthConfig setThemeColor(int color) {
        this.themeColor = color;
        return this;
    }

    /**
     * 设置认证方式，会清除原有设置
     *
     * @param types 多组认证类型
     */
    public AuthConfig setAuthTypes(List<AuthType> types) {
        mAuthTypes.clear();
        mSendTypes.clear();

        Set<AuthType> authTypesSet = new HashSet<>();
        for (AuthType authType :
                types) {
            // HashSet.add returns false for a repeat, so duplicates are dropped while first-seen
            // order is kept, judged by AuthType's equals and hashCode. For example, [A, B, A]
            // gives mAuthTypes [A, B].
            if (authTypesSet.add(authType)) {
                mAuthTypes.add(authType);
            }
        }

        // mSendTypes is rebuilt from the de-duplicated list, so it stays index-aligned with
        // mAuthTypes. A null list throws in the loop above after both lists have already been
        // cleared.
        for (AuthType authType :
                mAuthTypes) {
            mSendTypes.add(authType.getTypeCode());
        }
        return this;
    }

    public AuthSDK installDefaultAuthSdk() {
        // Locking on AuthSDK.class makes the check-and-set atomic, so of two concurrent callers
        // one installs and the other gets AuthSdkException.
        synchronized (AuthSDK.class) {
            if (AuthSDK.defaultInstance != null) {
                throw new AuthSdkException(
                        "Default instance already exists. It may be only set once before it's used the first time to ensure consistent behavior.");
            }
            AuthSDK.defaultInstance = build();
            return AuthSDK.defaultInstance;
        }
    }

    public AuthSDK build() {
        // Creates a fresh AuthSDK on every call and leaves the default instance untouched.
        return new AuthSDK(this);
    }

    /**
     * 认证方式类型
     */
    public enum AuthMethodType {
        /**
         * These codes 1, 2 and 3 are the values config_type holds.
         */
        AUTH_METHOD_DEFAULT(1),
        AUTH_METHOD_SWITCH(2),
        AUTH_METHOD_ORDER(3);
        int type;

        AuthMethodType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }
}
