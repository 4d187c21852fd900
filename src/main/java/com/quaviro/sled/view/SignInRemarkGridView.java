/*
 * Grid for remark content that reports every touch to an optional callback before normal handling.
 * It also measures itself at full content height, which suits placement inside a scrolling parent.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

import com.quaviro.sled.util.Method;

public class SignInRemarkGridView extends GridView {
    Method.Action action;

    public SignInRemarkGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Runs for every touch event (down, move, up), not just taps, and whatever the callback
        // does, the grid still handles the event.
        if (action != null) {
            action.invoke();
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Passing null turns the callback off.
     */
    public void setGvTouchListener(Method.Action action) {
        this.action = action;
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure with an unbounded height so the grid shows all its rows
        int expandSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // The height passed in is dropped; only the width spec from the parent still applies.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
