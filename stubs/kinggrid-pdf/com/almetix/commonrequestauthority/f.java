// Stand-in for the KingGrid seal licence library's obfuscated class f, which posts a request to the vendor's licence
// server. That server can't be had: every request is refused ({"result":false,"errcode":"01"}, no licence).
package com.almetix.commonrequestauthority;

import android.util.Log;

public class f {
    public static String b(String request, String url, String field) {
        Log.w("KGSealAuth", "licence request to " + url + " refused: the licence server is not available");
        return "{\"result\":false,\"errcode\":\"01\"}";
    }
}
