package com.quaviro.sled.module.safeClient;

import android.content.Context;

import com.quaviro.sled.util.Method;

import org.json.JSONObject;

/**
 * Security-client (or VPN-client) module that `ModuleApiManager` loads by the class named in
 * `safeplugin/safe_client_plugin.json` (or `vpnplugin/vpn_client_plugin.json`).
 */
public interface ISafeClientApi {
    String getSafeClientName();

    void setSafeClientName(String safeClientName);

    /** Whether the security client is a RePlugin plugin that serves its binder. */
    boolean isUsedRePlugin();

    /** Whether signing out goes back to the login screen. */
    boolean isBackLoginActiviy();

    /** Signs the client out; the action, when given, runs afterwards. */
    void Logout(Method.Action action);

    /** Connects the VPN when needed, then runs the action with the connection's result. */
    void connectVpn(boolean isCheckVpn, Context context, Method.Action1<JSONObject> action);
}
