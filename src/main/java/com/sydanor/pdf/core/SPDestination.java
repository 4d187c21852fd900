/*
 * Wraps a native destination handle and reads the destination's kind, target page index, zoom and
 * target rectangle through native calls that take that handle.
 */
package com.sydanor.pdf.core;

public final class SPDestination {
	private static final String LOG_TAG = "SPDestination";
	public static float DEST_USE_DEFAULT = -999999.0f;
	private long mDestHandle;

	public enum DestType {
		NONE, GOTO, URI, LAUNCH, NAMED, GOTOR
	};

	public SPDestination(long pDest) {
		mDestHandle = pDest;
	}

	public int getType() {
		return nativeDestGetType(mDestHandle);
	}

	public int getGotoPageIndex() {
		return nativeDestGotoPage(mDestHandle);
	}

	public float getGotoPageZoom() {
		return nativeDestGotoPageZoom(mDestHandle);
	}

	public SPRect getGotoPageRect() {
		// Native code fills these four slots in place, and a new array starts at zero, so any slot
		// it leaves unwritten reads as 0.
		float[] rect = new float[4];
		nativeDestGotoPageRect(mDestHandle, rect);
		return new SPRect(rect[0], rect[1], rect[2], rect[3]);
	}

	public native int nativeDestGetType(long pDstinatiln);

	public native int nativeDestGotoPage(long pDstinatiln);

	public native float nativeDestGotoPageZoom(long pDstinatiln);

	public native long nativeDestGotoPageRect(long pDstinatiln, float[] rect);
}
