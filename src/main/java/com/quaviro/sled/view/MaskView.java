package com.quaviro.sled.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A dark see-through cover that fades in over a layout (or sits where a layout puts it) and fades out; when
 * it can cancel, a tap on it hides it.
 */
public class MaskView extends View {
    /** onShow(cover)/onHide(cover) come as the fade starts, onShow()/onHide() once it is done. */
    public interface MaskListener {
        void onShow(View cover);

        void onShow();

        void onHide(View cover);

        void onHide();
    }

    public abstract static class SimpleMaskListener implements MaskListener {
        @Override
        public void onShow(View cover) {
        }

        @Override
        public void onShow() {
        }

        @Override
        public void onHide(View cover) {
        }

        @Override
        public void onHide() {
        }
    }

    protected long durationMillis = 200;
    protected boolean canCancel;
    protected MaskListener onMaskListener;

    public MaskView(Context context) {
        this(context, (AttributeSet) null);
    }

    public MaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0x80000000);
        setClickable(true);
        setVisibility(GONE);
    }

    /** A cover of the whole of parent, added to it. */
    public MaskView(Context context, ViewGroup parent) {
        this(context, (AttributeSet) null);
        parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setDurationMillis(long durationMillis) {
        this.durationMillis = durationMillis;
    }

    public void setCanCancel(boolean canCancel) {
        this.canCancel = canCancel;
    }

    public void setOnMaskListener(MaskListener listener) {
        this.onMaskListener = listener;
    }

    @Override
    public boolean performClick() {
        if (canCancel)
            hide();
        return super.performClick();
    }

    public void show() {
        if (getVisibility() == VISIBLE)
            return;
        setVisibility(VISIBLE);
        setAlpha(0f);
        if (onMaskListener != null)
            onMaskListener.onShow(this);
        animate().alpha(1f).setDuration(durationMillis).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (onMaskListener != null)
                    onMaskListener.onShow();
            }
        });
    }

    public void hide() {
        if (getVisibility() != VISIBLE)
            return;
        if (onMaskListener != null)
            onMaskListener.onHide(this);
        animate().alpha(0f).setDuration(durationMillis).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setVisibility(GONE);
                if (onMaskListener != null)
                    onMaskListener.onHide();
            }
        });
    }
}
