/*
 * Lays a centered row of adapter-built item views with a separate indicator view drawn over the
 * item at the current index. setAdapter must run before setIndex, because it creates both the
 * items and the indicator. onMeasure sizes the indicator to the current item and onLayout places
 * it there. setIndex moves the indicator either directly or with a 200 ms slide, then reports the
 * index to a listener; the animator field is shared with onLayout so a layout pass does not fight
 * a running slide.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.ValueAnimator;

public class IndicatorView extends RelativeLayout {

    protected LinearLayout dotsLinearLayout;
    protected Adapter adapter;
    protected View indicatorView;
    protected int itemCount;
    protected int currentIndex;
    protected ValueAnimator animator;
    protected boolean animEnabled = true;
    protected OnIndexChangedListener onIndexChangedListener;

    public IndicatorView(Context context) {
        super(context);
        initialize();
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    protected void initialize() {
        dotsLinearLayout = new LinearLayout(getContext());
        LayoutParams rlp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // -1 is the value RelativeLayout reads as true, so the dots row is centered in this view.
        rlp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        dotsLinearLayout.setLayoutParams(rlp);
        dotsLinearLayout.setGravity(Gravity.CENTER);
        addView(dotsLinearLayout);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if(indicatorView != null) {
            // getChildAt returns null when currentIndex is out of range, for example after an
            // adapter with zero items, and the indicator is then left unmeasured.
            View targetView = dotsLinearLayout.getChildAt(currentIndex);
            if(targetView == null) return;
            // EXACTLY specs copy the current item's measured size, so the indicator matches the
            // dot it covers whatever its own layout params say.
            indicatorView.measure(MeasureSpec.makeMeasureSpec(targetView.getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(targetView.getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if(indicatorView != null) {
            // While a slide runs, a layout pass parks the indicator at zero size; the next
            // animator frame lays it out again at its interpolated position.
            if(animator != null && animator.isRunning()) {
                indicatorView.layout(0, 0, 0, 0);
            } else {
                View targetView = dotsLinearLayout.getChildAt(currentIndex);
                if(targetView == null) return;
                // Item edges are relative to the dots row, so the row's own left and top are added.
                indicatorView.layout(targetView.getLeft() + dotsLinearLayout.getLeft(), targetView.getTop() + dotsLinearLayout.getTop(),
                        targetView.getRight() + dotsLinearLayout.getLeft(), targetView.getBottom() + dotsLinearLayout.getTop());
            }
        }
    }

    public void setIndex(final int index) {
        currentIndex = index;
        final View targetView = dotsLinearLayout.getChildAt(currentIndex);
        final int toLeft = targetView.getLeft() + dotsLinearLayout.getLeft();
        if(animEnabled) {
            if(animator != null && animator.isRunning()) {
                // Ending, unlike cancelling, jumps the running slide to its final frame, so the
                // indicator's left read below is where the previous move was heading.
                animator.end();
            }
            final int fromLeft = indicatorView.getLeft();
            // When the indicator already sits at the target left no animator starts, but the
            // listener below is still called.
            if(fromLeft != toLeft) {
                animator = ValueAnimator.ofFloat(0, 1).setDuration(200);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        Float fraction = (Float) animation.getAnimatedValue();
                        // Only the left edge is interpolated; top, bottom and width come from the
                        // target item. Example: fromLeft 40, toLeft 100, fraction 0.5 gives left
                        // 70.
                        int left = (int) (fromLeft + ((toLeft - fromLeft) * fraction));
                        indicatorView.layout(left, targetView.getTop() + dotsLinearLayout.getTop(), left + targetView.getWidth(), targetView.getBottom() + dotsLinearLayout.getTop());
                    }
                });
                animator.start();
            }
        } else {
            if(animator != null && animator.isRunning()) {
                // Cancelling leaves the slide where it stopped, and the layout below then puts the
                // indicator straight on the target.
                animator.cancel();
            }
            indicatorView.layout(toLeft, targetView.getTop() + dotsLinearLayout.getTop(), toLeft + targetView.getWidth(), targetView.getBottom() + dotsLinearLayout.getTop());
        }
        // Fires on every call, even when the index did not change.
        if(onIndexChangedListener != null) {
            onIndexChangedListener.onChanged(this, currentIndex);
        }
    }

    public void setIndexWithoutAnimator(int index) {
        // The previous flag is restored afterwards, so only this one move skips the slide.
        boolean rawAnimEnabled = animEnabled;
        setAnimEnabled(false);
        setIndex(index);
        setAnimEnabled(rawAnimEnabled);
    }

    public int getIndex() {
        return currentIndex;
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        this.itemCount = adapter.getCount();
        // Old items and the old indicator are removed before the new views are added, so a second
        // call replaces everything.
        dotsLinearLayout.removeAllViews();
        removeView(indicatorView);
        for (int i = 0; i < itemCount; i++) {
            dotsLinearLayout.addView(adapter.getView(i, null, dotsLinearLayout));
        }
        indicatorView = adapter.getIndicatorView();
        addView(indicatorView);
        // Brought to front so it draws above the dots row added in initialize.
        indicatorView.bringToFront();
        // Reset without notifying the listener or moving the indicator; the next layout pass
        // places it over the first item.
        currentIndex = 0;
    }

    public void setAnimEnabled(boolean animEnabled) {
        this.animEnabled = animEnabled;
    }

    public void setOnIndexChangedListener(OnIndexChangedListener listener) {
        onIndexChangedListener = listener;
    }

    public abstract static class Adapter extends BaseAdapter {

        public abstract View getIndicatorView();
    }

    public interface OnIndexChangedListener {

        void onChanged(IndicatorView indicatorView, int index);
    }

    public Adapter getAdapter() {
        return adapter;
    }
}
