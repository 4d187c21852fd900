package com.quaviro.sled.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
    public static final String NOT_AVAILABLE_MESSAGE = "The network is not available, please check your settings";

    public enum NetworkState {
        UNABLE, WIFI, MOBILE
    }

    /** The kind of the active connection; UNABLE when there is none. */
    public static NetworkState getNetworkState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected())
            return NetworkState.UNABLE;
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NetworkState.WIFI : NetworkState.MOBILE;
    }

    public static boolean networkIsAvailable(Context context) {
        return getNetworkState(context) != NetworkState.UNABLE;
    }

    public static boolean checkNetwork(Context context) {
        return networkIsAvailable(context);
    }

    public static boolean networkIsWifi(Context context) {
        return getNetworkState(context) == NetworkState.WIFI;
    }
}
