/*
 * Callbacks for a drag delta, a fling's start point and velocities, and a scale factor around a
 * focus point.
 */
package com.quaviro.sled.gestures;

public interface OnGestureListener {
    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX,
                 float velocityY);

    void onScale(float scaleFactor, float focusX, float focusY);
}
