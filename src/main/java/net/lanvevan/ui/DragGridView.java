package net.lanvevan.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
<<<<<<< HEAD
import android.view.ViewConfiguration;
import android.widget.ScrollView;

/**
 * A LineGridView whose items are reordered by dragging while it is in edit mode: when the finger moves an item
 * onto another cell, the listener is told to move the data from the one position to the other.
=======
import android.widget.ScrollView;

/**
 * A grid whose items can be moved in edit mode: a finger that goes down on an item and moves over
 * another one swaps them step by step, each step reported as onChange(from, to).
>>>>>>> apps
 */
public class DragGridView extends LineGridView {

    public interface OnChanageListener {
<<<<<<< HEAD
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
=======
        void onChange(int from, int to);
    }

    protected OnChanageListener onChangeListener;
    protected ScrollView parentScrollView;
    protected boolean editMode;
    protected int dragPosition = INVALID_POSITION;

    public DragGridView(Context context) {
        super(context);
>>>>>>> apps
    }

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
<<<<<<< HEAD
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
=======
    }

    public void setOnChangeListener(OnChanageListener onChangeListener) {
        this.onChangeListener = onChangeListener;
    }

    /** The scroll view the grid sits in; it keeps still while an item is dragged. */
    public void setParentScrollView(ScrollView parentScrollView) {
        this.parentScrollView = parentScrollView;
    }

    public void startEditModel() {
        editMode = true;
    }

    public void stopEditModel() {
        editMode = false;
        dragPosition = INVALID_POSITION;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!editMode) return super.onTouchEvent(ev);
        int position = pointToPosition((int) ev.getX(), (int) ev.getY());
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragPosition = position;
                if (parentScrollView != null) parentScrollView.requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragPosition != INVALID_POSITION && position != INVALID_POSITION && position != dragPosition) {
                    if (onChangeListener != null) onChangeListener.onChange(dragPosition, position);
                    dragPosition = position;
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragPosition = INVALID_POSITION;
                if (parentScrollView != null) parentScrollView.requestDisallowInterceptTouchEvent(false);
                return true;
            default:
                return true;
        }
>>>>>>> apps
    }
}
