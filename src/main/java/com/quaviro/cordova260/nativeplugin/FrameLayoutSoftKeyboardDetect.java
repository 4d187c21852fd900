/*
 * A frame layout that infers soft-keyboard show and hide from changes in its measured height. It
 * reports them to the page as Cordova document events through the fragment's sendJavascript. A
 * change in height that matches a rotation swaps the stored screen size instead.
 */
package com.quaviro.cordova260.nativeplugin;

import android.widget.FrameLayout;

public class FrameLayoutSoftKeyboardDetect extends FrameLayout {
    private static final String TAG = "SoftKeyboardDetect";

    private CordovaFragment cordovaFragment;
    private int oldHeight = 0; // Need to save old size for carrying onto rotation.
    private int oldWidth = 0;
    private int screenWidth = 0;
    private int screenHeight = 0;

    public FrameLayoutSoftKeyboardDetect(CordovaFragment cordovaFragment, int width, int height) {
        super(cordovaFragment.getActivity());
        screenWidth = width;
        screenHeight = height;
        this.cordovaFragment = cordovaFragment;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // The first measure pass only records the size, so no event fires.
        if(oldHeight != 0){
            if(oldHeight != height){
                // Treated as rotation. For example, with stored 1080x1920, a pass measuring width
                // 1920 swaps the stored values to 1920x1080 and fires no event.
                if (screenHeight == width) {
                    int tmp = screenHeight;
                    screenHeight = screenWidth;
                    screenWidth = tmp;
                } else {
                    // For example, a height drop from 1920 to 1200 fires showkeyboard, and a later
                    // rise back to 1920 fires hidekeyboard.
                    if(height > oldHeight){
                        cordovaFragment.sendJavascript("cordova.fireDocumentEvent('hidekeyboard');");
                    }
                    else if (height < oldHeight){
                        cordovaFragment.sendJavascript("cordova.fireDocumentEvent('showkeyboard');");
                    }
                }
            }
        }
        // Recorded on every pass, rotation included, so the next comparison uses the latest
        // height.
        oldHeight = height;
        oldWidth = width;
    }
}
