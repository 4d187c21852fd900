/*
 * Callback pair for receiving an animation progress ratio and resetting that progress.
 */
package com.quaviro.sled.view;

public interface IAnimRatio {
    public void onAnimRatio(float ratio);
    public void onResetAnimRatio();
}
