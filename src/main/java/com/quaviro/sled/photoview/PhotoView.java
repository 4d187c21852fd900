package com.quaviro.sled.photoview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Zoomable image view; the gestures come from the PhotoView library.
 */
public class PhotoView extends uk.co.senab.photoview.PhotoView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
