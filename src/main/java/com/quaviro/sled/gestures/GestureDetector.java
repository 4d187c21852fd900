/*
 * Contract for a touch detector: it takes MotionEvents, reports whether a scale gesture is in
 * progress, and accepts one OnGestureListener.
 */
package com.quaviro.sled.gestures;

import android.view.MotionEvent;

public interface GestureDetector {
    boolean onTouchEvent(MotionEvent ev);

    boolean isScaling();

    void setOnGestureListener(OnGestureListener listener);
}
