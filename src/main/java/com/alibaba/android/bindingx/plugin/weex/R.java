package com.alibaba.android.bindingx.plugin.weex;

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
                probes = Offline.getProbes(9134633158546740548L, "com/alibaba/android/bindingx/plugin/weex/R$string", 1);
                $jacocoData = probes;
            }
            return probes;
        }
    }

    private static boolean[] $jacocoInit() {
        boolean[] probes = $jacocoData;
        if (probes == null) {
            probes = Offline.getProbes(158188477488642168L, "com/alibaba/android/bindingx/plugin/weex/R", 1);
            $jacocoData = probes;
        }
        return probes;
    }
}
