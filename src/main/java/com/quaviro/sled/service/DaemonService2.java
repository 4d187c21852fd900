/*
 * Declares a service that refuses binding and does nothing on start apart from setting coverage
 * flags.
 */
package com.quaviro.sled.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.jacoco.agent.rt.internal_8ff85ea.Offline;

public class DaemonService2 extends Service {
    private static transient boolean[] $jacocoData;

    public DaemonService2() {
        $jacocoInit()[0] = true;
    }

    public IBinder onBind(Intent intent) {
        $jacocoInit()[1] = true;
        return null;
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        $jacocoInit()[2] = true;
        // 2 is the value of Service.START_NOT_STICKY, so the system does not recreate this service
        // after killing its process.
        return 2;
    }

    // coverage probes, created on first use
    private static boolean[] $jacocoInit() {
        boolean[] probes = $jacocoData;
        if (probes == null) {
            probes = Offline.getProbes(5650498986124377308L, "com/bingo/sled/service/DaemonService2", 3);
            $jacocoData = probes;
        }
        return probes;
    }
}
