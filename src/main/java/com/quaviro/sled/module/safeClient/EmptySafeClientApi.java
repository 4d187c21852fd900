package com.quaviro.sled.module.safeClient;

import android.content.Context;

import com.quaviro.sled.util.Method;

import org.json.JSONObject;

/**
 * The client used when no security or VPN client is configured: nothing to connect, so each action
 * runs at once, and signing out goes back to the login screen.
 */
public class EmptySafeClientApi implements ISafeClientApi {
    private String safeClientName;

    @Override
    public String getSafeClientName() {
        return safeClientName;
    }

    @Override
    public void setSafeClientName(String safeClientName) {
        this.safeClientName = safeClientName;
    }

    @Override
    public boolean isUsedRePlugin() {
        return false;
    }

    @Override
    public boolean isBackLoginActiviy() {
        return true;
    }

    @Override
    public void Logout(Method.Action action) {
        if (action != null) {
            action.invoke();
        }
    }

    @Override
    public void connectVpn(boolean isCheckVpn, Context context, Method.Action1<JSONObject> action) {
        if (action != null) {
            action.invoke(null);
        }
    }
}
