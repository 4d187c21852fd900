package com.google.android.exoplayer2.ext.rtmp;

import org.jacoco.agent.rt.internal_8ff85ea.Offline;

public final class R {
	private R(){
		super();
		boolean[] zArr = $jacocoInit();
		zArr[0] = true;
	}
	private static transient boolean[] $jacocoData;
	private static boolean[] $jacocoInit() {
		boolean[] zArr = $jacocoData;
		if (null == zArr) {
			zArr = Offline.getProbes(5865798951540395808L, "com/google/android/exoplayer2/ext/rtmp/R", 1);
			$jacocoData = zArr;
		}
		return zArr;
	}
}
