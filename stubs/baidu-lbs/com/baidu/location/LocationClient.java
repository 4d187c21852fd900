// Stand-in for the Baidu location SDK's LocationClient: a location service whose fixes come from
// DeviceSettings. Fixes are delivered on the main thread once on start() and requestLocation(),
// and every scan span while started.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Object> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private BDLocation lastLocation;
    private final Runnable scan = new Runnable() {
        @Override
        public void run() {
            deliver();
            if (started && option.scanSpan >= 1000) handler.postDelayed(this, option.scanSpan);
        }
    };

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        if (started) return;
        started = true;
        handler.post(scan);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(scan);
    }

    public boolean isStarted() {
        return started;
    }

    public void requestLocation() {
        if (started) handler.post(this::deliver);
    }

    public BDLocation getLastKnownLocation() {
        return lastLocation;
    }

    public String getVersion() {
        return "stand-in";
    }

    private void deliver() {
        if (!started) return;
        BDLocation location = locate();
        lastLocation = location;
        for (Object listener : new ArrayList<>(listeners)) {
            if (listener instanceof BDLocationListener) ((BDLocationListener) listener).onReceiveLocation(location);
            else ((BDAbstractLocationListener) listener).onReceiveLocation(location);
        }
    }

    private BDLocation locate() {
        BDLocation location = new BDLocation();
        location.coorType = option.coorType;
        location.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        double[] position = DeviceSettings.position();
        if (position == null) return location;
        location.latitude = position[0];
        location.longitude = position[1];
        location.radius = (float) position[2];
        location.locType = option.openGps ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        String[] place = option.needAddress ? DeviceSettings.placeNear(new LatLng(position[0], position[1])) : null;
        if (place != null) {
            location.province = place[0];
            location.city = place[1];
            location.district = place[2];
            location.addrStr = DeviceSettings.address(place);
        }
        return location;
    }
}
