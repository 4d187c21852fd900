// Stand-in for the XDJA UAAC client API: the device's unified-authentication client is not
// rebuilt. The token it would hand out is the system property "uaac.token"; without it the
// request fails. Each request is logged (tag "UaacStandIn").
package com.xdja.uaac.api;

import android.content.Context;
import android.util.Log;

public class UaacApi {
    public static void getToken(Context context, TokenCallback callback) {
        String token = System.getProperty("uaac.token");
        Log.i("UaacStandIn", "getToken for " + context.getPackageName() + (token == null ? ": no UAAC client" : ""));
        if (token == null) {
            callback.onError("UAAC client not available");
        } else {
            callback.onSuccess(token, false);
        }
    }
}
