package com.quaviro.nativeplugin.plugins;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.quaviro.nativeplugin.NativeMethod;
import com.quaviro.nativeplugin.channel.ICallbackContext;
import com.quaviro.nativeplugin.channel.INativePluginChannel;
import com.quaviro.utils.GpsSettingDetector;
import com.quaviro.utils.permissions.PermissionDetector;

import java.util.HashMap;
import java.util.Map;

/**
 * The phone's own location (plugin "location", the "gps" type of light apps' location): once location is on and
 * allowed, the last GPS fix, or the next one, answered with the fields of the Baidu plugin.
 */
public class LocationPlugin extends PluginHandlerAbstract {
    public static final String PLUGIN_CODE = "location";

    public LocationPlugin(INativePluginChannel nativePluginChannel) {
        super(nativePluginChannel);
    }

    @NativeMethod(uiThread = true)
    public void getLocation(Map<String, Object> options, ICallbackContext callbackContext) {
        new GpsSettingDetector(getContext())
                .setSuccessCallback(() ->
                        new PermissionDetector(getActivity())
                                .setSuccessCallback(() -> getGpsLocation(callbackContext))
                                .requestEach(Manifest.permission.ACCESS_FINE_LOCATION)
                ).requestGps();
    }

    @SuppressLint("MissingPermission")
    private void getGpsLocation(ICallbackContext callbackContext) {
        LocationManager lm = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        Location last = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (last != null) answer(last, callbackContext);
        else lm.requestSingleUpdate(LocationManager.GPS_PROVIDER, location -> answer(location, callbackContext), Looper.getMainLooper());
    }

    private void answer(Location location, ICallbackContext callbackContext) {
        Map<String, Object> info = new HashMap<>();
        info.put("longitude", location.getLongitude());
        info.put("latitude", location.getLatitude());
        info.put("radius", location.getAccuracy());
        info.put("locFrom", "gps");
        callbackContext.success(info);
    }
}
