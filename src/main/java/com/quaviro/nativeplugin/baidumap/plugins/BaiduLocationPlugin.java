/*
 * Provides a getLocation native method that returns one Baidu location fix to the caller. The call
 * first checks the GPS setting and then the coarse location permission. Only after both succeed
 * does it build a LocationClient, and its listener stops the client on the first location
 * received. Result codes 162, 167 and 505 become an error with a localized message. Any other
 * result sends latitude, longitude, radius, address and source to callbackContext.success.
 */
package com.quaviro.nativeplugin.baidumap.plugins;

import android.Manifest;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.quaviro.nativeplugin.NativeMethod;
import com.quaviro.nativeplugin.channel.ICallbackContext;
import com.quaviro.nativeplugin.channel.INativePluginChannel;
import com.quaviro.nativeplugin.plugins.PluginHandlerAbstract;
import com.quaviro.plugin.baidumap.R;
import com.quaviro.utils.GpsSettingDetector;
import com.quaviro.utils.UtilsSdk;
import com.quaviro.utils.permissions.PermissionDetector;

import java.util.HashMap;
import java.util.Map;

public class BaiduLocationPlugin extends PluginHandlerAbstract {

    public BaiduLocationPlugin(INativePluginChannel nativePluginChannel) {
        super(nativePluginChannel);
        // The Baidu map SDK is initialized with the application in the constructor, before any
        // location request this plugin makes.
        SDKInitializer.initialize(UtilsSdk.application);
    }

    @NativeMethod(uiThread = true)
    public void getLocation(Map<String, Object> options, ICallbackContext callbackContext) {
        // The Baidu request starts only from the permission detector's success callback, and that
        // callback runs only after the GPS detector succeeds.
        new GpsSettingDetector(getContext())
                .setSuccessCallback(() ->
                        new PermissionDetector(getActivity())
                                .setSuccessCallback(() -> getBaiduLocation(options, callbackContext))
                                .requestEach(Manifest.permission.ACCESS_COARSE_LOCATION)
                ).requestGps();
    }

    private void getBaiduLocation(Map<String, Object> options, ICallbackContext callbackContext) {
        String coorType;
        // The coorType option selects the coordinate system of the result; if the key is absent,
        // bd09ll is used.
        if (options.containsKey("coorType")) {
            coorType = (String) options.get("coorType");
        } else {
            coorType = "bd09ll";
        }
        // 1. 初始化百度地图定位sdk
        LocationClient locationClient = new LocationClient(getActivity().getApplicationContext());
        LocationClientOption locationOption = new LocationClientOption();
        // 参数配置
        locationOption.setCoorType(coorType);
        /* 设置扫描间隔，单位是毫秒
         * 设置发起连续定位请求的间隔需要大于等于1000ms才是有效的
         */
        locationOption.setScanSpan(1000);
        // 可选，设置是否需要地址信息
        locationOption.setIsNeedAddress(true);
        // 可选，设置是否需要地址描述
        locationOption.setIsNeedLocationDescribe(true);
        // 可选，设置是否需要设备方向结果
        locationOption.setNeedDeviceDirect(false);
        // 可选，设置是否当卫星定位有效时按照1S/1次频率输出卫星定位
        locationOption.setLocationNotify(true);
        // 可选，设置定位服务进程是否在stop时保留
        locationOption.setIgnoreKillProcess(true);
        locationOption.setIsNeedLocationDescribe(true);
        // 可选，设置是否需要POI结果
        locationOption.setIsNeedLocationPoiList(true);
        locationOption.SetIgnoreCacheException(true);
        // 可选，设置是否开启Gps定位
        locationOption.setOpenGps(true);
        locationOption.setPriority(2);
        locationOption.setIsNeedAltitude(false);
        // 设置打开自动回调位置模式，该开关打开后，期间只要定位SDK检测到位置变化就会主动回调给开发者
        locationOption.setOpenAutoNotifyMode();
        // 设置自动回调间隔时间，示例：3000毫秒
        // 设置之前先确保setOpenAutoNotifyMode()开启
        locationOption.setOpenAutoNotifyMode(3000, 1,
                1);
        // The options take effect because they are set on the client before start() below.
        locationClient.setLocOption(locationOption);
        // 添加定位回调，通知监听结果
        locationClient.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // 停止定位
                locationClient.stop();
                double latitude  = location.getLatitude();  // 纬度
                double longitude = location.getLongitude(); // 经度
                float radius     = location.getRadius();    // 定位结果的精度范围(单位：米)
                location.getCoorType();
                // The location type doubles as the result code checked below.
                int errorCode = location.getLocType();
                // 162、167、505 视为定位失败
                if (errorCode == 167 || errorCode == 162 || errorCode == 505) {
                    // The error text comes from the plugin's string resources through
                    // getActivity(), so an activity is needed when the fix arrives.
                    callbackContext.error(getActivity().getResources().getString(R.string.check_location_server_open));
                    return;
                }
                Map<String, Object> info = new HashMap<>();
                info.put("longitude", longitude);
                info.put("latitude", latitude);
                info.put("radius", radius);
                // The address is whatever getAddrStr returns; setIsNeedAddress(true) above asks
                // the SDK to supply it.
                String address = location.getAddrStr();
                info.put("address", address);
                // 默认为baidu
                info.put("locFrom", "baidu");
                // 回调定位结果
                callbackContext.success(info);
            }
        });
        // Locating runs asynchronously, and the outcome reaches the caller only through the
        // listener registered above.
        locationClient.start();
    }
}
