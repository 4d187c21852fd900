// Stand-in for Universal Image Loader's ImageViewAware (com.nostra13.universalimageloader.core.imageaware): an ImageView as the target, held weakly.
package com.nostra13.universalimageloader.core.imageaware;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.ViewScaleType;

import java.lang.ref.WeakReference;

public class ImageViewAware implements ImageAware {
    protected final WeakReference<ImageView> viewRef;

    public ImageViewAware(ImageView imageView) {
        this.viewRef = new WeakReference<>(imageView);
    }

    @Override
    public int getWidth() {
        ImageView view = viewRef.get();
        if (view == null) return 0;
        if (view.getWidth() > 0) return view.getWidth();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        return params != null && params.width > 0 ? params.width : 0;
    }

    @Override
    public int getHeight() {
        ImageView view = viewRef.get();
        if (view == null) return 0;
        if (view.getHeight() > 0) return view.getHeight();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        return params != null && params.height > 0 ? params.height : 0;
    }

    @Override
    public ViewScaleType getScaleType() {
        ImageView view = viewRef.get();
        if (view == null) return ViewScaleType.CROP;
        switch (view.getScaleType()) {
            case FIT_CENTER:
            case FIT_XY:
            case FIT_START:
            case FIT_END:
            case CENTER_INSIDE:
                return ViewScaleType.FIT_INSIDE;
            default:
                return ViewScaleType.CROP;
        }
    }

    @Override
    public View getWrappedView() {
        return viewRef.get();
    }

    @Override
    public boolean isCollected() {
        return viewRef.get() == null;
    }

    @Override
    public int getId() {
        ImageView view = viewRef.get();
        return view == null ? super.hashCode() : view.hashCode();
    }

    @Override
    public boolean setImageDrawable(Drawable drawable) {
        ImageView view = viewRef.get();
        if (view == null) return false;
        view.setImageDrawable(drawable);
        return true;
    }

    @Override
    public boolean setImageBitmap(Bitmap bitmap) {
        ImageView view = viewRef.get();
        if (view == null) return false;
        view.setImageBitmap(bitmap);
        return true;
    }
}
