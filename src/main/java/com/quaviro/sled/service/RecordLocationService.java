package com.quaviro.sled.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.model.SystemConfigModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.tcp.link.MessageService;
import com.quaviro.sled.tcp.link.send.LocationSendPackage;

/**
 * Records where the logged-in user is, for an enterprise that asks for it: its system config
 * RECORD_LOCATION_DURATION gives the period (seconds); each fix goes to the server over the message
 * link (LocationSendPackage). It runs only while someone is logged in and the period is set.
 */
public class RecordLocationService extends Service {
    protected LocationClient locationClient;

    protected BDLocationListener locationListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null || !ModuleApiManager.getAuthApi().isLogin())
                return;
            try {
                MessageService.getClient().sendPackage(new LocationSendPackage(location.getLongitude(), location.getLatitude()));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    };

    /** Starts or stops the recording to match the login and the enterprise's setting. */
    public static void checkRecordLocationService() {
        Context context = BaseApplication.Instance;
        Intent intent = new Intent(context, RecordLocationService.class);
        if (ModuleApiManager.getAuthApi().isLogin() && SystemConfigModel.isRecordLocationDurationEnable())
            context.startService(intent);
        else
            context.stopService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LocationClientOption option = new LocationClientOption();
        option.setCoorType("bd09ll");
        option.setScanSpan((int) (SystemConfigModel.getRecordLocationDuration() * 1000));
        locationClient = new LocationClient(getApplicationContext());
        locationClient.setLocOption(option);
        locationClient.registerLocationListener(locationListener);
        locationClient.start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        locationClient.unRegisterLocationListener(locationListener);
        locationClient.stop();
        super.onDestroy();
    }
}
