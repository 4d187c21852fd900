package com.quaviro.sled.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.readystatesoftware.viewbadger.BadgeView;

/**
 * A cover over the conversation list on which an unread badge can be dragged off: the badge follows the
 * finger, joined to its place by a stretching band; let go far enough away it is cleared, near its place it
 * springs back.
 */
public class BezierBadgeView extends View {
    public interface Listener {
        void onStart();

        void onComplete();

        void onCancel();
    }

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final float breakDistance;
    protected Bitmap badgeBitmap;
    protected float originX, originY, fingerX, fingerY, radius;
    protected boolean dragging;

    public BezierBadgeView(Context context) {
        this(context, null);
    }

    public BezierBadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFF3B30);
        breakDistance = 80 * getResources().getDisplayMetrics().density;
    }

    /** Lets the badge be dragged off; the listener hears the start, and the clear or the cancel. */
    public void attach(final BadgeView badge, final Listener listener) {
        badge.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        int[] badgeLocation = new int[2];
                        int[] myLocation = new int[2];
                        badge.getLocationOnScreen(badgeLocation);
                        getLocationOnScreen(myLocation);
                        originX = badgeLocation[0] - myLocation[0] + badge.getWidth() / 2f;
                        originY = badgeLocation[1] - myLocation[1] + badge.getHeight() / 2f;
                        radius = Math.min(badge.getWidth(), badge.getHeight()) / 2f;
                        badgeBitmap = Bitmap.createBitmap(Math.max(badge.getWidth(), 1), Math.max(badge.getHeight(), 1), Bitmap.Config.ARGB_8888);
                        badge.draw(new Canvas(badgeBitmap));
                        dragging = true;
                        move(event);
                        listener.onStart();
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        move(event);
                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        boolean cleared = event.getActionMasked() == MotionEvent.ACTION_UP && distance() > breakDistance;
                        dragging = false;
                        badgeBitmap = null;
                        invalidate();
                        if (cleared)
                            listener.onComplete();
                        else
                            listener.onCancel();
                        return true;
                }
                return false;
            }

            void move(MotionEvent event) {
                int[] myLocation = new int[2];
                getLocationOnScreen(myLocation);
                fingerX = event.getRawX() - myLocation[0];
                fingerY = event.getRawY() - myLocation[1];
                invalidate();
            }
        });
    }

    protected float distance() {
        return (float) Math.hypot(fingerX - originX, fingerY - originY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!dragging || badgeBitmap == null)
            return;
        float d = distance();
        if (d < breakDistance) {
            float r = radius * (1 - d / breakDistance * 0.7f);
            canvas.drawCircle(originX, originY, r, paint);
            Path band = new Path();
            band.moveTo(originX, originY - r);
            band.quadTo((originX + fingerX) / 2, (originY + fingerY) / 2, fingerX, fingerY - radius);
            band.lineTo(fingerX, fingerY + radius);
            band.quadTo((originX + fingerX) / 2, (originY + fingerY) / 2, originX, originY + r);
            band.close();
            canvas.drawPath(band, paint);
        }
        canvas.drawBitmap(badgeBitmap, fingerX - badgeBitmap.getWidth() / 2f, fingerY - badgeBitmap.getHeight() / 2f, null);
    }
}
