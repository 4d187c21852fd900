package com.quaviro.push;

import com.quaviro.push.oppo.OppoPushManager;
import com.quaviro.push.vivo.VivoPushManager;

/**
 * The push channel of the phone's maker, where the app has one for it and its keys are set; null
 * otherwise, and the app then keeps to its own link.
 */
public class PushManagerFactory {

    public static AbstractPushManager createPushManager() {
        String system = SystemInfo.getSystem();
        if (SystemInfo.SYS_OPPO.equals(system) && OppoPushManager.isSettingReady())
            return new OppoPushManager();
        if (SystemInfo.SYS_VIVO.equals(system) && VivoPushManager.isSettingReady())
            return new VivoPushManager();
        return null;
    }
}
