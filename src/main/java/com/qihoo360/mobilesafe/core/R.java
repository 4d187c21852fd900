package com.qihoo360.mobilesafe.core;

import org.jacoco.agent.rt.internal_8ff85ea.Offline;

public final class R {

    private static transient boolean[] $jacocoData;

    private R() {
        boolean[] probes = $jacocoInit();
        probes[0] = true;
    }

    private static boolean[] $jacocoInit() {
        boolean[] probes = $jacocoData;
        if (probes == null) {
            probes = Offline.getProbes(9173988064517251358L, "com/qihoo360/mobilesafe/core/R", 1);
            $jacocoData = probes;
        }
        return probes;
    }
}
