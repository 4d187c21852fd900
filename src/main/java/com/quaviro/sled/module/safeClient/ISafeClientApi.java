package com.quaviro.sled.module.safeClient;

import android.content.Context;

import com.quaviro.sled.util.Method;

import org.json.JSONObject;

/**
 * A security or VPN client module (named in the safe-client or VPN plugin asset): its name, whether
 * it runs as a RePlugin plugin, the VPN connection an app needs before it opens, and its logout.
 */
public interface ISafeClientApi {
    String getSafeClientName();

    void setSafeClientName(String safeClientName);

    /** Whether the app goes back to the login screen when the client ends the session. */
    boolean isBackLoginActiviy();

    boolean isUsedRePlugin();

    /** Connects the VPN when checkVpn asks for it, then runs action with the connection's details. */
    void connectVpn(boolean checkVpn, Context context, Method.Action1<JSONObject> action);

    void Logout(Context context);
}
