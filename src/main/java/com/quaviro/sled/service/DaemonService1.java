/*
 * Declares a service that starts one WatchThread the first time it is created in the process and
 * keeps that thread in a static field, so later creations reuse it instead of starting another. It
 * refuses binding, and each branch also sets a coverage flag.
 */
package com.quaviro.sled.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.jacoco.agent.rt.internal_8ff85ea.Offline;

public class DaemonService1 extends Service {
    private static transient boolean[] $jacocoData;
    /**
     * Because the field is static it outlives a single service instance, and this class never
     * clears it. A later re-creation in the same process therefore does not start a second thread.
     */
    protected static Thread watchThread;

    public DaemonService1() {
        $jacocoInit()[0] = true;
    }

    public void onCreate() {
        boolean[] probes = $jacocoInit();
        super.onCreate();
        if (watchThread != null) {
            probes[1] = true;
        } else {
            probes[2] = true;
            watchThread = new WatchThread(this);
            probes[3] = true;
            watchThread.start();
            probes[4] = true;
        }
        probes[5] = true;
    }

    public IBinder onBind(Intent intent) {
        $jacocoInit()[6] = true;
        return null;
    }

    // coverage probes, created on first use
    private static boolean[] $jacocoInit() {
        boolean[] probes = $jacocoData;
        if (probes == null) {
            probes = Offline.getProbes(6917519415400374342L, "com/bingo/sled/service/DaemonService1", 7);
            $jacocoData = probes;
        }
        return probes;
    }
}
