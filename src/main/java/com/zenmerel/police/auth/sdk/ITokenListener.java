/*
 * Reports a token operation's success or error, each with a result code and message.
 */
package com.zenmerel.police.auth.sdk;

public interface ITokenListener {
    void onSuccess(int resultCode, String msg);

    void onError(int resultCode, String msg);
}
