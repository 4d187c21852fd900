package com.quaviro.imagecoverslider.roundedimageview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Image view with rounded corners; the drawing comes from the RoundedImageView library.
 */
public class RoundedImageView extends com.makeramen.roundedimageview.RoundedImageView {

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
