// Stand-in for android-viewbadger's BadgeView: a small text badge drawn over a corner of its target.
// The target is wrapped in a FrameLayout that takes its place in the parent.
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BadgeView extends TextView {
    public static final int POSITION_TOP_LEFT = 1;
    public static final int POSITION_TOP_RIGHT = 2;
    public static final int POSITION_BOTTOM_LEFT = 3;
    public static final int POSITION_BOTTOM_RIGHT = 4;

    private int position = POSITION_TOP_RIGHT;
    private int margin;

    public BadgeView(Context context, View target) {
        super(context);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.RED);
        setPadding(8, 0, 8, 0);
        setVisibility(GONE);
        ViewGroup parent = (ViewGroup) target.getParent();
        if (parent != null) {
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams params = target.getLayoutParams();
            parent.removeView(target);
            FrameLayout container = new FrameLayout(context);
            parent.addView(container, index, params);
            container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            container.addView(this);
            place();
        }
    }

    public void setBadgePosition(int position) {
        this.position = position;
        place();
    }

    public void setBadgeMargin(int margin) {
        this.margin = margin;
        place();
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    private void place() {
        if (!(getParent() instanceof FrameLayout)) return;
        int gravity;
        switch (position) {
            case POSITION_TOP_LEFT: gravity = Gravity.TOP | Gravity.LEFT; break;
            case POSITION_BOTTOM_LEFT: gravity = Gravity.BOTTOM | Gravity.LEFT; break;
            case POSITION_BOTTOM_RIGHT: gravity = Gravity.BOTTOM | Gravity.RIGHT; break;
            default: gravity = Gravity.TOP | Gravity.RIGHT;
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
        lp.setMargins(margin, margin, margin, margin);
        setLayoutParams(lp);
    }
}
