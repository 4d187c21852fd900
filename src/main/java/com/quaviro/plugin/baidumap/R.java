package com.quaviro.plugin.baidumap;

import org.jacoco.agent.rt.internal_8ff85ea.Offline;

public final class R {
    private static transient boolean[] $jacocoData;

    private R() {
        boolean[] $jacocoInit = $jacocoInit();
        $jacocoInit[0] = true;
    }

    private static boolean[] $jacocoInit() {
        boolean[] probes = $jacocoData;
        if (probes == null) {
            probes = Offline.getProbes(-3647927430164820581L, "com/quaviro/plugin/baidumap/R", 1);
            $jacocoData = probes;
        }
        return probes;
    }

    public static final class string {
        private static transient boolean[] $jacocoData;
        public static final int check_location_server_open;

        static {
            check_location_server_open = 2131755472;
        }

        private string() {
            boolean[] $jacocoInit = $jacocoInit();
            $jacocoInit[0] = true;
        }

        private static boolean[] $jacocoInit() {
            boolean[] probes = $jacocoData;
            if (probes == null) {
                probes = Offline.getProbes(-5120704477674798328L, "com/quaviro/plugin/baidumap/R$string", 1);
                $jacocoData = probes;
            }
            return probes;
        }
    }
}
