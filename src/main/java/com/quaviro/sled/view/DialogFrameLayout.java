/*
 * Shows this layout as a full-screen, transparent application window added straight to the
 * WindowManager, and removes it when Back is pressed or hide is called. getParent() is non-null
 * only while the view is added, so show and hide each act only when the window is in the opposite
 * state.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class DialogFrameLayout extends FrameLayout {

    public DialogFrameLayout(Context context) {
        super(context);
        initialize();
    }

    public DialogFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public DialogFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    protected WindowManager windowManager;

    protected void initialize() {
        // The window manager is fetched once per constructor and shared by show and hide.
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        this.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts on the press, not the release; returning true consumes Back, while every
                // other key returns false and passes on.
                if (KeyEvent.KEYCODE_BACK == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
                    hide();
                    return true;
                }
                return false;
            }
        });
        // Key events reach only a focused view, so both flags are set for the listener to hear
        // Back, in touch mode too.
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
    }

    public void show() {
        if(getParent() == null) {
            WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
            wlp.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            // A transparent format lets areas the children leave uncovered show what lies beneath.
            wlp.format = PixelFormat.TRANSPARENT;
            wlp.gravity = Gravity.LEFT | Gravity.TOP;
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
            windowManager.addView(this, wlp);
        }
    }

    public void hide() {
        if(getParent() != null)
            windowManager.removeView(this);
    }
}
