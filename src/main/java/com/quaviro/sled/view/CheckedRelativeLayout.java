package com.quaviro.sled.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout with a checked state (state_checked for its background). A tap checks it (check mode 0,
 * the default), turns it over (1) or leaves it (-1); the listener hears each change.
 */
public class CheckedRelativeLayout extends RelativeLayout implements Checkable {
    public static final int CHECK_MODE_NONE = -1;
    public static final int CHECK_MODE_CHECK = 0;
    public static final int CHECK_MODE_TOGGLE = 1;
    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    public interface OnCheckedChangeListener {
        void onCheckedChanged(CheckedRelativeLayout layout, boolean isChecked);
    }

    protected boolean checked;
    protected int checkMode = CHECK_MODE_CHECK;
    protected OnCheckedChangeListener onCheckedChangeListener;

    public CheckedRelativeLayout(Context context) {
        this(context, null);
    }

    public CheckedRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setCheckMode(int checkMode) {
        this.checkMode = checkMode;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.onCheckedChangeListener = listener;
    }

    @Override
    public boolean performClick() {
        if (checkMode == CHECK_MODE_CHECK)
            setChecked(true);
        else if (checkMode == CHECK_MODE_TOGGLE)
            toggle();
        return super.performClick();
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        if (this.checked == checked)
            return;
        this.checked = checked;
        refreshDrawableState();
        if (onCheckedChangeListener != null)
            onCheckedChangeListener.onCheckedChanged(this, checked);
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (checked)
            mergeDrawableStates(state, CHECKED_STATE_SET);
        return state;
    }
}
