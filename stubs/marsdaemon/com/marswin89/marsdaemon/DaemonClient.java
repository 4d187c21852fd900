// Stand-in for MarsDaemon's DaemonClient: the native keep-alive processes are not rebuilt; the
// call is logged (tag "MarsDaemonStandIn").
package com.marswin89.marsdaemon;

import android.content.Context;
import android.util.Log;

public class DaemonClient {
    private final DaemonConfigurations configurations;

    public DaemonClient(DaemonConfigurations configurations) {
        this.configurations = configurations;
    }

    public void onAttachBaseContext(Context base) {
        Log.i("MarsDaemonStandIn", "daemon processes " + configurations.persistentConfig.processName
                + ", " + configurations.daemonAssistantConfig.processName + " not started");
    }
}
