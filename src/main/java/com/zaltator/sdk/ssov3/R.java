package com.zaltator.sdk.ssov3;

import org.jacoco.agent.rt.internal_8ff85ea.Offline;

public final class R {
    private static transient boolean[] $jacocoData;

    private R() {
        boolean[] probes = $jacocoInit();
        probes[0] = true;
    }

    private static /* synthetic */ boolean[] $jacocoInit() {
        boolean[] cached = $jacocoData;
        if (cached != null) {
            return cached;
        }
        boolean[] probes = Offline.getProbes(-2956546709452525424L, "com/biingo/sdk/ssov3/R", 1);
        $jacocoData = probes;
        return probes;
    }

    public static final class string {
        private static transient boolean[] $jacocoData;
        public static final int app_name = 2131755257;

        private string() {
            boolean[] probes = $jacocoInit();
            probes[0] = true;
        }

        private static /* synthetic */ boolean[] $jacocoInit() {
            boolean[] cached = $jacocoData;
            if (cached != null) {
                return cached;
            }
            boolean[] probes = Offline.getProbes(5961987294474861033L, "com/zaltator/sdk/ssov3/R$string", 1);
            $jacocoData = probes;
            return probes;
        }
    }
}
