/*
 * A FrameLayout that forwards each size change to a single optional listener. This lets code
 * outside the view react to the size it gets, such as when the keyboard shrinks the window,
 * without subclassing it.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SizeChangeFrameLayout extends FrameLayout{
    protected OnSizeChangedListener listener;
    public SizeChangeFrameLayout(Context context) {
        super(context);
    }

    public SizeChangeFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SizeChangeFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Runs after the framework's own handling; with no listener set, size changes are only
        // handled by FrameLayout itself.
        if(listener != null)listener.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Only one listener is held; setting a new one replaces it, and null stops the callbacks.
     */
    public void setListener(OnSizeChangedListener listener) {
        this.listener = listener;
    }

    public static interface OnSizeChangedListener{
        void onSizeChanged(int w, int h, int oldw, int oldh);
    }


}
