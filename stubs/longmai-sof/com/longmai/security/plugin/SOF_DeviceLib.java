// Stand-in for the Longmai SOF (USB/TF key) SDK's SOF_DeviceLib: a device that is not rebuilt.
// The driver loads, but no key device is ever found (error 12, "no device").
package com.longmai.security.plugin;

import android.content.Context;

import java.util.List;

public class SOF_DeviceLib {
    private static final int NO_DEVICE = 12;
    private static int lastError;

    public static int SOF_LoadLibrary(Context context, String type, String name, String driver, String algorithm, String[] extra) {
        lastError = 0;
        return 0;
    }

    public static int SOF_EnumDevices(Context context, List<String> devices) {
        lastError = 0;
        return 0;
    }

    public static int SOF_Connect(String deviceName, String extra) {
        lastError = NO_DEVICE;
        return NO_DEVICE;
    }

    public static int SOF_Disconnect() {
        return 0;
    }

    public static int SOF_EnumApplication(List<String> applications) {
        lastError = NO_DEVICE;
        return NO_DEVICE;
    }

    /** null: no key is connected. */
    public static SOF_AppLib SOF_GetInstance(String applicationName) {
        lastError = NO_DEVICE;
        return null;
    }

    public static int SOF_GetLastError() {
        return lastError;
    }
}
