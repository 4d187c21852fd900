// Stand-in for the police client (PClient) app's identity service as its SDK reads it: the signed-in
// officer's ID card number (SFZ), name, account, organisation code and name, and the CIM servers. The
// app is not rebuilt: each value is the system property pclient.<name> (pclient.sfz, pclient.policeName,
// pclient.userAccount, pclient.zzjgDm, pclient.zzjgName, pclient.cimServer2, pclient.cimServer3);
// unset, the client counts as absent and the value is null.
package com.dalrobex.pclient;

import android.content.Context;

public class PService {
    public PService(Context context) {
    }

    private static String get(String name) {
        return System.getProperty("pclient." + name);
    }

    public String getSFZ() {
        return get("sfz");
    }

    public String getPoliceName() {
        return get("policeName");
    }

    public String getUserAccount() {
        return get("userAccount");
    }

    public String getZZJGDm() {
        return get("zzjgDm");
    }

    public String getZZJGName() {
        return get("zzjgName");
    }

    public String getCimServer2() {
        return get("cimServer2");
    }

    public String getCimServer3() {
        return get("cimServer3");
    }
}
