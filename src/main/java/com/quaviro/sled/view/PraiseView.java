package com.quaviro.sled.view;

import android.content.Context;
import android.util.AttributeSet;

import com.quaviro.sled.animate.AnimHelper;
import com.quaviro.sled.animate.PulseAnimator;
import com.quaviro.sled.util.Method;

/** The praise (like) mark: checkChange turns it over, beats when it turns on, and tells the listener. */
public class PraiseView extends CheckedImageView {
    protected Method.Action1<Boolean> onPraisCheckedListener;

    public PraiseView(Context context) {
        super(context);
    }

    public PraiseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPraisCheckedListener(Method.Action1<Boolean> listener) {
        this.onPraisCheckedListener = listener;
    }

    public void checkChange() {
        toggle();
        if (isChecked())
            AnimHelper.with(new PulseAnimator()).duration(400).playOn(this);
        if (onPraisCheckedListener != null)
            onPraisCheckedListener.invoke(isChecked());
    }
}
