/*
 * Declares the thread that DaemonService1 starts. It keeps a reference to that service and loops
 * forever, sleeping ten seconds per round and doing nothing else, so it ends only when the process
 * does.
 */
package com.quaviro.sled.service;

import android.os.SystemClock;

import org.jacoco.agent.rt.internal_8ff85ea.Offline;

class WatchThread extends Thread {
    private static transient boolean[] $jacocoData;
    final DaemonService1 service;

    WatchThread(DaemonService1 service) {
        boolean[] probes = $jacocoInit();
        this.service = service;
        probes[0] = true;
    }

    public void run() {
        boolean[] probes = $jacocoInit();
        super.run();
        probes[1] = true;
        while (true) {
            // SystemClock.sleep ignores interrupts, so interrupting this thread does not end the
            // loop.
            SystemClock.sleep(10000);
            probes[2] = true;
        }
    }

    // coverage probes, created on first use
    private static boolean[] $jacocoInit() {
        boolean[] probes = $jacocoData;
        if (probes == null) {
            probes = Offline.getProbes(-135760683878201989L, "com/quaviro/sled/service/DaemonService1$1", 3);
            $jacocoData = probes;
        }
        return probes;
    }
}
