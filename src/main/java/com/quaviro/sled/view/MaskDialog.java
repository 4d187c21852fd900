/*
 * Full-screen overlay that adds itself to the Activity's window and animates in and out through a
 * MaskView over 200 ms. show adds the view to the WindowManager only when it is not yet attached
 * and then starts the show animation. hide only starts the hide animation; the view leaves the
 * window in the onHide callback once it ends. The back key triggers hide, and both methods cast
 * the context to Activity to run on the UI thread.
 */
package com.quaviro.sled.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

public class MaskDialog extends RelativeLayout {
    protected static final long durationMillis = 200;
    protected WindowManager windowManager;
    protected MaskView maskView;

    public MaskDialog(Context context) {
        super(context);

        initialize();
    }

    public MaskDialog(Context context, AttributeSet attrs) {
        super(context, attrs);

        initialize();
    }

    public MaskDialog(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initialize();
    }

    protected void initialize(){
        maskView = new MaskView(getContext(), this);
        maskView.setDurationMillis(durationMillis);
        maskView.setOnMaskListener(new MaskView.SimpleMaskListener() {
            @Override
            public void onShow() {

            }

            @Override
            public void onHide() {
                // The check avoids removing a view that is not attached to the window.
                if(getParent() != null){
                    windowManager.removeView(MaskDialog.this);
                }
            }
        });
        windowManager = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);

        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (KeyEvent.KEYCODE_BACK == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
                    hide();
                    return true;
                }
                return false;
            }
        });
        // Focus in both modes lets the view receive the back-key event.
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
    }

    public void show(){
        ((Activity)getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Repeated show calls add the view once and only replay the animation.
                if(getParent() == null){
                    WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
                    wlp.type = WindowManager.LayoutParams.TYPE_APPLICATION;
                    wlp.format = PixelFormat.TRANSPARENT;
                    wlp.gravity = Gravity.TOP | Gravity.LEFT;
                    wlp.width = LayoutParams.MATCH_PARENT;
                    wlp.height = LayoutParams.MATCH_PARENT;
                    windowManager.addView(MaskDialog.this, wlp);
                }
                maskView.show();
            }
        });
    }

    public void hide(){
        ((Activity)getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                maskView.hide();
            }
        });

    }
}
