package com.quaviro.sled.module.safeClient;

import android.content.Context;

import com.quaviro.sled.util.Method;

import org.json.JSONObject;

/**
 * No security or VPN client: nothing to connect, so an app opens at once; logout has nothing to
 * end.
 */
public class EmptySafeClientApi implements ISafeClientApi {
    protected String safeClientName;

    @Override
    public String getSafeClientName() {
        return safeClientName;
    }

    @Override
    public void setSafeClientName(String safeClientName) {
        this.safeClientName = safeClientName;
    }

    @Override
    public boolean isBackLoginActiviy() {
        return true;
    }

    @Override
    public boolean isUsedRePlugin() {
        return false;
    }

    @Override
    public void connectVpn(boolean checkVpn, Context context, Method.Action1<JSONObject> action) {
        if (action != null) {
            action.invoke(null);
        }
    }

    @Override
    public void Logout(Context context) {
    }
}
