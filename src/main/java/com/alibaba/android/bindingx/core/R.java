package com.alibaba.android.bindingx.core;

import org.jacoco.agent.rt.internal_8ff85ea.Offline;

public final class R {
    private static transient boolean[] $jacocoData;

    private R() {boolean[] probes = $jacocoInit();
        probes[0] = true;
    }

    public static final class string {
        private static transient boolean[] $jacocoData;
        public static final int app_name = 2131755257;
        private string() {boolean[] probes = $jacocoInit();
            probes[0] = true;
        }

        private static boolean[] $jacocoInit() {
            boolean[] probes = $jacocoData;
            if (probes == null) {
                probes = Offline.getProbes(3144543207044931558L, "com/alibaba/android/bindingx/core/R$string", 1);
                $jacocoData = probes;
            }
            return probes;
        }
    }

    private static boolean[] $jacocoInit() {
        boolean[] probes = $jacocoData;
        if (probes == null) {
            probes = Offline.getProbes(-2231595297864824789L, "com/alibaba/android/bindingx/core/R", 1);
            $jacocoData = probes;
        }
        return probes;
    }
}
