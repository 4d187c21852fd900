/*
 * Receives an authentication outcome: token, user and extra data, or an error code.
 */
package com.zenmerel.police.auth.sdk;

public interface IAuthListener {
    void onSuccess(String token, AuthUser user, String extend);

    void onAuthError(int resultCode, String msg);

}
