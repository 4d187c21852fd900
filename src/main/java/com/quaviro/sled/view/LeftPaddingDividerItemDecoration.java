/*
 * Draws thin separator rectangles between the items of a RecyclerView laid out by a
 * LinearLayoutManager. Vertical separators are inset from the left by a padding given in dip.
 * getItemOffsets reserves dividerHeight or dividerWidth pixels before every item except position
 * 0, and onDrawOver paints a rectangle into that gap for each attached child, plus an optional
 * first and last divider. Both methods ask getOrientation, which throws for any other layout
 * manager. Every rectangle goes through drawLine, so a subclass can change how a divider is
 * painted and can see the adapter position of the child it belongs to.
 */
package com.quaviro.sled.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.sled.atcompile.BaseApplication;
import com.quaviro.sled.common.R;
import com.quaviro.sled.util.UnitConverter;

public class LeftPaddingDividerItemDecoration extends RecyclerView.ItemDecoration {
    private RecyclerView.Adapter adapter;
    private Paint paint;
    private int leftPaddingPx;
    private boolean mShowFirstDivider = false;
    private boolean mShowLastDivider = false;
    private int dividerHeight = 1;
    private int dividerWidth = 1;

    public LeftPaddingDividerItemDecoration(RecyclerView.Adapter adapter, int leftPaddingDip) {
        super();
        this.adapter = adapter;

        // The dip value is converted to pixels once, with the application-wide context, and the
        // cast drops any fraction; for example 16 dip at density 2 gives 32 px.
        this.leftPaddingPx = (int) UnitConverter.applyDimension(BaseApplication.Instance, TypedValue.COMPLEX_UNIT_DIP, leftPaddingDip);

        paint = new Paint();
        paint.setColor(BaseApplication.Instance.getResources().getColor(R.color.list_split_line));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Position 0 gets no offset, so the list starts flush. A view with no position (-1) is
        // skipped by the same test.
        int pos = parent.getChildPosition(view);
        if (pos < 1)
            return;

        // The gap sits above the item in a vertical list and to its left in a horizontal one, and
        // onDrawOver paints exactly into that gap.
        if (getOrientation(parent) == OrientationHelper.VERTICAL) {
            outRect.top = dividerHeight;
        } else {
            outRect.left = dividerWidth;
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        LinearLayoutManager layoutManager = (LinearLayoutManager)parent.getLayoutManager();
        int left = 0;
        int right = 0;
        int top = 0;
        int bottom = 0;
        int size;

        int orientation = getOrientation(parent);
        int childCount = parent.getChildCount();

        if (orientation == OrientationHelper.VERTICAL) {
            size = dividerHeight;
            // Only vertical dividers get the extra leftPaddingPx inset. They stretch from there to
            // the parent's right padding edge.
            left = parent.getPaddingLeft() + leftPaddingPx;
            right = parent.getWidth() - parent.getPaddingRight();
        } else { //horizontal
            size = dividerWidth;
            top = parent.getPaddingTop();
            bottom = parent.getHeight() - parent.getPaddingBottom();
        }

        // i counts attached children, not adapter positions. When the first divider is off, the
        // one skipped is whichever child is laid out first at the moment.
        for (int i = mShowFirstDivider ? 0 : 1; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == OrientationHelper.VERTICAL) {
                // The strip covers the dividerHeight pixels just above the child's top margin. For
                // example, child top 100, margin 0 and height 1 give a rectangle from 99 to 100.
                top = child.getTop() - params.topMargin - dividerHeight;
                bottom = top + size;
            } else { //horizontal
                left = child.getLeft();
                right = left + size;
            }
            drawLine(c, left, top, right, bottom, paint, layoutManager.getPosition(child));
        }

        // show last divider
        if (mShowLastDivider && childCount > 0) {
            // The last divider sits just below or right of the last attached child's margin, and
            // getItemOffsets reserves no space for it.
            View child = parent.getChildAt(childCount - 1);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == OrientationHelper.VERTICAL) {
                top = child.getBottom() + params.bottomMargin;
                bottom = top + size;
            } else { // horizontal
                left = child.getRight() + params.rightMargin;
                right = left + size;
            }
            // In a vertical list the last divider starts at the parent's left padding without
            // leftPaddingPx, so it spans wider than the others.
            drawLine(c, orientation == OrientationHelper.VERTICAL ? parent.getPaddingLeft() : left, top, right, bottom, paint, layoutManager.getPosition(child));
        }
    }

    /**
     * position is the adapter position reported by the layout manager, so an override can style
     * dividers per item.
     */
    protected void drawLine(Canvas c, int left, int top, int right, int bottom, Paint paint, int position) {
        c.drawRect(left, top, right, bottom, paint);
    }

    private int getOrientation(RecyclerView parent) {
        if (!(parent.getLayoutManager() instanceof LinearLayoutManager)) {
            throw new IllegalStateException(
                    "DividerItemDecoration can only be used with a LinearLayoutManager.");
        }

        LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
        return layoutManager.getOrientation();
    }

    /**
     * Only vertical lists use this height; horizontal ones keep dividerWidth at 1. The new value
     * shows on the next layout and draw pass.
     */
    public void setDividerHeight(int dividerHeight) {
        this.dividerHeight = dividerHeight;
    }

    public void setColor(int color) {
        this.paint.setColor(color);
    }

    public boolean isShowFirstDivider() {
        return mShowFirstDivider;
    }

    public void setShowFirstDivider(boolean showFirstDivider) {
        mShowFirstDivider = showFirstDivider;
    }

    public boolean isShowLastDivider() {
        return mShowLastDivider;
    }

    public void setShowLastDivider(boolean showLastDivider) {
        mShowLastDivider = showLastDivider;
    }
}
