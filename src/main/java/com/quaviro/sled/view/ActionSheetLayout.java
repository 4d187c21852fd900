package com.quaviro.sled.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A panel of a layout that slides up into view with show and back down with hide. */
public class ActionSheetLayout extends FrameLayout {
    public static final long DURATION = 200;

    public ActionSheetLayout(Context context) {
        this(context, null);
    }

    public ActionSheetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    public boolean isShow() {
        return getVisibility() == VISIBLE;
    }

    public void show() {
        setVisibility(VISIBLE);
        post(new Runnable() {
            @Override
            public void run() {
                setTranslationY(getHeight());
                animate().translationY(0).setDuration(DURATION).withEndAction(null).start();
            }
        });
    }

    public void hide() {
        animate().translationY(getHeight()).setDuration(DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                setVisibility(GONE);
            }
        }).start();
    }
}
