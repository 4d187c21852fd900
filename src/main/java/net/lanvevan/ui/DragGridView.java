package net.lanvevan.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A grid whose items can be moved in edit mode: a finger that goes down on an item and moves over
 * another one swaps them step by step, each step reported as onChange(from, to).
 */
public class DragGridView extends LineGridView {

    public interface OnChanageListener {
        void onChange(int from, int to);
    }

    protected OnChanageListener onChangeListener;
    protected ScrollView parentScrollView;
    protected boolean editMode;
    protected int dragPosition = INVALID_POSITION;

    public DragGridView(Context context) {
        super(context);
    }

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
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
    }
}
