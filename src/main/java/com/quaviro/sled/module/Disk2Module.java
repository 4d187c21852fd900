/*
 * Plugs the second disk module into the module system: setup publishes a Disk2Api through
 * ModuleApiManager and listens for local disk-URL-changed broadcasts, and both that broadcast and
 * a server config change re-run DiskService.init.
 */
package com.quaviro.sled.module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.http.DiskService;
import com.quaviro.sled.sdk.DiskSdkClient;

public class Disk2Module implements IModule{
    @Override
    public void setup() {
        ModuleApiManager.setDisk2Api(new Disk2Api());
        IntentFilter intentFilter = new IntentFilter(CommonStatic.ACTION_DISK_URL_CHANGED);
        BaseApplication.Instance.registerLocalBroadcastReceiver(diskUrlChangedReceiver, intentFilter);
    }

    @Override
    public void onServerConfigChanged() {
        DiskService.init();
        // The SDK client is re-initialised only on a server config change; the broadcast path
        // refreshes DiskService alone.
        DiskSdkClient.getInstance().initSdkService();
    }

    @Override
    public void logout() {
    }

    BroadcastReceiver diskUrlChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DiskService.init();
        }
    };
}
