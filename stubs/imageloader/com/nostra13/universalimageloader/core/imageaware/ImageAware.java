// Stand-in for Universal Image Loader's ImageAware (com.nostra13.universalimageloader.core.imageaware): the target an image is loaded for.
package com.nostra13.universalimageloader.core.imageaware;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.ViewScaleType;

public interface ImageAware {
    /** Target width in pixels; 0 when not known. */
    int getWidth();

    int getHeight();

    ViewScaleType getScaleType();

    /** The view shown into, or null. */
    View getWrappedView();

    /** True when the target is gone and a result is of no use. */
    boolean isCollected();

    /** Identifies the target: a newer load for the same id supersedes an older one. */
    int getId();

    boolean setImageDrawable(Drawable drawable);

    boolean setImageBitmap(Bitmap bitmap);
}
