// Stand-in for the Baidu search SDK's GeoCoder: reverse geocoding against the places in
// com.baidu.location.DeviceSettings, answered on the main thread.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.location.DeviceSettings;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCoder {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (option.location == null) return false;
        ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        String[] place = DeviceSettings.placeNear(option.location);
        if (place != null) {
            result.error = SearchResult.ERRORNO.NO_ERROR;
            result.address = DeviceSettings.address(place);
        }
        handler.post(() -> {
            if (listener != null) listener.onGetReverseGeoCodeResult(result);
        });
        return true;
    }
}
