package com.quaviro.sled.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

/**
 * An on/off switch. A tap turns it over (unless setAutoForPerformClick(false): then it only tells the click
 * listener); setChecked(checked, false) sets it without telling the OnCheckedChangedListener.
 */
public class SwitchView1 extends Switch {
    public interface OnCheckedChangedListener {
        void onChanged(View sender, boolean isChecked);
    }

    protected OnCheckedChangedListener onCheckedChangedListener;
    protected boolean autoForPerformClick = true;
    protected boolean notify = true;

    public SwitchView1(Context context) {
        this(context, null);
    }

    public SwitchView1(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (notify && onCheckedChangedListener != null)
                    onCheckedChangedListener.onChanged(SwitchView1.this, isChecked);
            }
        });
    }

    public void setOnCheckedChangedListener(OnCheckedChangedListener listener) {
        this.onCheckedChangedListener = listener;
    }

    public void setAutoForPerformClick(boolean autoForPerformClick) {
        this.autoForPerformClick = autoForPerformClick;
    }

    @Override
    public void toggle() {
        if (autoForPerformClick)
            super.toggle();
    }

    public void setChecked(boolean checked, boolean notify) {
        this.notify = notify;
        try {
            setChecked(checked);
        } finally {
            this.notify = true;
        }
    }
}
