package net.ixvemex.rtmp_client;

import org.jacoco.agent.rt.internal_8ff85ea.Offline;

public final class R {
    private static transient boolean[] $jacocoData;

    private R() {
        boolean[] probes = $jacocoInit();
        probes[0] = true;
    }

    // Coverage probes injected by JaCoCo offline instrumentation
    private static boolean[] $jacocoInit() {
        boolean[] probes = $jacocoData;
        if (probes == null) {
            probes = Offline.getProbes(-3677500525565678120L, "net/ixvemex/rtmp_client/R", 1);
            $jacocoData = probes;
        }
        return probes;
    }
}
