package com.quaviro.sled.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** The root of the rich text editor; tells when the soft keyboard comes up (the layout loses a quarter of its height). */
public class RichMainLayout extends RelativeLayout {
    public interface OnSoftkeyboardShowListener {
        void keyboardShow();
    }

    protected OnSoftkeyboardShowListener onSoftkeyboardShowListener;

    public RichMainLayout(Context context) {
        super(context);
    }

    public RichMainLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSoftkeyboardShowListener(OnSoftkeyboardShowListener listener) {
        this.onSoftkeyboardShowListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (oldh > 0 && oldh - h > oldh / 4 && onSoftkeyboardShowListener != null)
            onSoftkeyboardShowListener.keyboardShow();
    }
}
