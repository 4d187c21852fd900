// Stand-in for the XDJA UAAC client API's TokenCallback.
package com.xdja.uaac.api;

public interface TokenCallback {
    void onSuccess(String token, boolean isSafeClientConnected);

    void onError(String errorMsg);
}
