/*
 * Both gesture callbacks carry the usual motion arguments plus a pageIndex, and each returns a
 * boolean.
 */
package com.almetix.iapppdf;

import android.view.MotionEvent;

public interface OnViewGestureListener {
	boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY, int pageIndex);

	boolean onSingleTapUp(MotionEvent e, int pageIndex);
}
