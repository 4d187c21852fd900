package com.quaviro.sled.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/** Holds the map view and lets its touch listener watch the gestures that the map itself takes. */
public class WrapMapView extends FrameLayout {
    protected OnTouchListener onTouchListener;

    public WrapMapView(Context context) {
        super(context);
    }

    public WrapMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        this.onTouchListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (onTouchListener != null)
            onTouchListener.onTouch(this, ev);
        return super.dispatchTouchEvent(ev);
    }
}
