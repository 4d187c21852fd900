// Stand-in for GuideView's Guide: a dark mask over the activity with a rounded hole around the
// target view and the components placed beside it; a tap dismisses it when auto-dismiss is set.
package com.blog.www.guideview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class Guide {
    private final GuideBuilder config;
    private boolean checkLocInWindow;
    private Mask mask;

    Guide(GuideBuilder config) {
        this.config = config;
    }

    public void setShouldCheckLocInWindow(boolean check) {
        checkLocInWindow = check;
    }

    public void show(Activity activity) {
        if (mask != null) return;
        ViewGroup content = activity.findViewById(android.R.id.content);
        float density = activity.getResources().getDisplayMetrics().density;
        RectF target = new RectF();
        if (config.targetView != null) {
            int[] t = new int[2], c = new int[2];
            config.targetView.getLocationInWindow(t);
            content.getLocationInWindow(c);
            target.set(t[0] - c[0], t[1] - c[1], t[0] - c[0] + config.targetView.getWidth(), t[1] - c[1] + config.targetView.getHeight());
            if (checkLocInWindow && target.isEmpty()) return;
            target.inset(-config.padding * density, -config.padding * density);
        }
        mask = new Mask(activity, target, density);
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (Component component : config.components) {
            View view = component.getView(inflater);
            view.setTag(component);
            mask.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        content.addView(mask, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (config.listener != null) config.listener.onShown();
    }

    public void dismiss() {
        if (mask == null) return;
        ViewGroup parent = (ViewGroup) mask.getParent();
        if (parent != null) parent.removeView(mask);
        mask = null;
        if (config.listener != null) config.listener.onDismiss();
    }

    private class Mask extends FrameLayout {
        private final RectF target;
        private final float density;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Mask(Context context, RectF target, float density) {
            super(context);
            this.target = target;
            this.density = density;
            setWillNotDraw(false);
            paint.setColor(Color.argb(config.alpha, 0, 0, 0));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Path path = new Path();
            path.setFillType(Path.FillType.EVEN_ODD);
            path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            if (!config.overlayTarget && !target.isEmpty()) {
                path.addRoundRect(target, config.corner * density, config.corner * density, Path.Direction.CW);
            }
            canvas.drawPath(path, paint);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            for (int i = 0; i < getChildCount(); i++) {
                View v = getChildAt(i);
                Component c = (Component) v.getTag();
                int w = v.getMeasuredWidth(), h = v.getMeasuredHeight();
                float x, y;
                switch (c.getAnchor()) {
                    case Component.ANCHOR_LEFT: x = target.left - w; y = fit(c, target.top, target.bottom, h); break;
                    case Component.ANCHOR_RIGHT: x = target.right; y = fit(c, target.top, target.bottom, h); break;
                    case Component.ANCHOR_TOP: y = target.top - h; x = fit(c, target.left, target.right, w); break;
                    case Component.ANCHOR_BOTTOM: y = target.bottom; x = fit(c, target.left, target.right, w); break;
                    default: x = target.centerX() - w / 2f; y = target.centerY() - h / 2f;
                }
                int left = Math.round(x + c.getXOffset() * density), top = Math.round(y + c.getYOffset() * density);
                v.layout(left, top, left + w, top + h);
            }
        }

        private float fit(Component c, float start, float end, int size) {
            if (c.getFitPosition() == Component.FIT_START) return start;
            if (c.getFitPosition() == Component.FIT_END) return end - size;
            return (start + end - size) / 2;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_UP && config.autoDismiss) dismiss();
            return !config.outsideTouchable;
        }
    }
}
