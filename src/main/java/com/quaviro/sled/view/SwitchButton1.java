package com.quaviro.sled.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/** An on/off toggle; the boolean of setToggleOn/Off asks for the change to be animated. */
public class SwitchButton1 extends Switch {
    public SwitchButton1(Context context) {
        super(context);
    }

    public SwitchButton1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isToggleOn() {
        return isChecked();
    }

    public void setToggleOn(boolean animate) {
        setToggle(true, animate);
    }

    public void setToggleOff(boolean animate) {
        setToggle(false, animate);
    }

    protected void setToggle(boolean on, boolean animate) {
        setChecked(on);
        if (!animate)
            jumpDrawablesToCurrentState();
    }
}
