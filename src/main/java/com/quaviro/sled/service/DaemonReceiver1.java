/*
 * Declares a broadcast receiver whose onReceive does nothing except set a coverage flag. The probe
 * array is fetched from the Offline runtime once and then cached in a static field.
 */
package com.quaviro.sled.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.jacoco.agent.rt.internal_8ff85ea.Offline;

public class DaemonReceiver1 extends BroadcastReceiver {
    private static transient boolean[] $jacocoData;

    public DaemonReceiver1() {
        $jacocoInit()[0] = true;
    }

    /**
     * Receiving any broadcast leaves application state untouched, whatever the action or extras.
     */
    public void onReceive(Context context, Intent intent) {
        boolean[] probes = $jacocoInit();
        probes[1] = true;
    }

    // coverage probes, created on first use
    private static boolean[] $jacocoInit() {
        boolean[] probes = $jacocoData;
        if (probes == null) {
            probes = Offline.getProbes(-3449686768619844448L, "com/bingo/sled/service/DaemonReceiver1", 2);
            $jacocoData = probes;
        }
        return probes;
    }
}
