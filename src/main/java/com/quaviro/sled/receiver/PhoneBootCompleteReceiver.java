/*
 * Starts the push service after the device boots, but only for a user who is logged in. The intent
 * targets this app's package explicitly and carries a fixed channel tag and the device ID from
 * DeviceUniqueIdFactory as extras.
 */
package com.quaviro.sled.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.DeviceUniqueIdFactory;
import com.quaviro.utils.LogPrint;

public class PhoneBootCompleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LogPrint.debug("PhoneBootCompleteReceiver");
        // With no login info the receiver returns and nothing is started.
        if (ModuleApiManager.getAuthApi().getLoginInfo() == null)
            return;
        String devid = DeviceUniqueIdFactory.generateDeviceUniqueId(context);
        Intent startSrvIntent = new Intent(CommonStatic.ACTION_APNS_START_SERVICE);
        startSrvIntent.setPackage(BaseApplication.Instance.getPackageName());
        startSrvIntent.putExtra("ch", "android-co3");
        startSrvIntent.putExtra("devId", devid);
        context.startService(startSrvIntent);
    }
}
