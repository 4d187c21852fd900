package net.lanvevan.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

/**
 * A LineGridView whose items are reordered by dragging while it is in edit mode: when the finger moves an item
 * onto another cell, the listener is told to move the data from the one position to the other.
 */
public class DragGridView extends LineGridView {

    public interface OnChanageListener {
        /** The item at position from was dragged onto position to. */
        void onChange(int from, int to);
    }

    private OnChanageListener mOnChanageListener;
    private ScrollView mParentScrollView;
    private boolean mEditModel;
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private int mDownPosition = INVALID_POSITION;
    private int mDragPosition = INVALID_POSITION;

    public DragGridView(Context context) {
        this(context, null);
    }

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** The ScrollView around this grid; it is kept from scrolling while an item is dragged. */
    public void setParentScrollView(ScrollView scrollView) {
        mParentScrollView = scrollView;
    }

    public void setOnChangeListener(OnChanageListener listener) {
        mOnChanageListener = listener;
    }

    public void startEditModel() {
        mEditModel = true;
    }

    public void stopEditModel() {
        mEditModel = false;
        endDrag();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!mEditModel)
            return super.dispatchTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDownPosition = pointToPosition((int) mDownX, (int) mDownY);
                if (mDownPosition != INVALID_POSITION && mParentScrollView != null)
                    mParentScrollView.requestDisallowInterceptTouchEvent(true);
                return super.dispatchTouchEvent(ev) || mDownPosition != INVALID_POSITION;
            case MotionEvent.ACTION_MOVE:
                if (mDragPosition == INVALID_POSITION && mDownPosition != INVALID_POSITION
                        && (Math.abs(ev.getX() - mDownX) > mTouchSlop || Math.abs(ev.getY() - mDownY) > mTouchSlop)) {
                    // the press becomes a drag: the cell under the finger no longer takes it as a tap
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                    mDragPosition = mDownPosition;
                    markDragged();
                }
                if (mDragPosition != INVALID_POSITION) {
                    int to = pointToPosition((int) ev.getX(), (int) ev.getY());
                    if (to != INVALID_POSITION && to != mDragPosition) {
                        int from = mDragPosition;
                        mDragPosition = to;
                        if (mOnChanageListener != null)
                            mOnChanageListener.onChange(from, to);
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragPosition != INVALID_POSITION) {
                    endDrag();
                    return true;
                }
                endDrag();
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        // the data moved under the dragged item; its new cell is the one shown faded
        markDragged();
    }

    private void markDragged() {
        for (int i = 0; i < getChildCount(); i++)
            getChildAt(i).setAlpha(getFirstVisiblePosition() + i == mDragPosition ? 0.5f : 1f);
    }

    private void endDrag() {
        mDownPosition = INVALID_POSITION;
        mDragPosition = INVALID_POSITION;
        markDragged();
        if (mParentScrollView != null)
            mParentScrollView.requestDisallowInterceptTouchEvent(false);
    }
}
