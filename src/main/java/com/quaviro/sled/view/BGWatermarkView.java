/*
 * Draws a watermark through a BGWatermarkPainter and shifts it to follow a scrolling container.
 * Each attach method registers a listener on a RecyclerView, a MyScrollView or a ListView, which
 * turns scrolling into absolute offsets for scroll_XY. scroll_XY forwards them to the painter and
 * invalidates, so onDraw repaints at the new offset. The painter is created in initialize, which
 * every constructor calls before any of these methods can run.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.sled.util.BGWatermarkPainter;

public class BGWatermarkView extends View {
    protected BGWatermarkPainter watermarkPainter;

    public BGWatermarkView(Context context) {
        super(context);

        initialize();
    }

    public BGWatermarkView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initialize();
    }

    public BGWatermarkView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initialize();
    }

    public BGWatermarkView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initialize();
    }

    protected void initialize(){
        this.watermarkPainter = new BGWatermarkPainter();
    }

    /**
     * Takes absolute offsets, not deltas. invalidate schedules onDraw so the painter's new
     * position shows on the next frame.
     */
    public void scroll_XY(int scroll_X, int scroll_Y){
        watermarkPainter.scroll_XY(scroll_X, scroll_Y);
        invalidate();
    }

    public void setTextColor(int textColor){
        watermarkPainter.setTextColor(textColor);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The painter draws after the default View drawing, on the same canvas.
        watermarkPainter.draw(canvas);
    }

    public void attachRecyclerView(final RecyclerView recyclerView){
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // RecyclerView reports only deltas, so this listener keeps running totals in its own
            // fields. A dy of 30 followed by 20 gives scrollY 50. The totals start at 0 when
            // attached, so an already scrolled list is measured from that point. Each call adds
            // another listener.
            int scrollX;
            int scrollY;
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                scrollX += dx;
                scrollY += dy;
                scroll_XY(scrollX, scrollY);
            }
        });
    }

    public void attachScrollView(MyScrollView myScrollView){
        myScrollView.setOnScrollChangedListener(new MyScrollView.OnScrollChangedListener() {
            @Override
            public void onchange(int l, int t, int oldl, int oldt) {
                // MyScrollView supplies absolute positions, so l and t are passed on directly and
                // the old values are ignored.
                scroll_XY(l, t);
            }
        });
    }

    public void attachListView(ListView listViewList){
        // AbsListView holds a single scroll listener, so this replaces any listener already set on
        // the list.
        listViewList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Only vertical scrolling is tracked, and the horizontal offset is always 0.
                scroll_XY(0, getScrollY());
            }
            // Estimates the list's scroll offset, assuming all rows share the first row's height
            public int getScrollY(){
                View c = listViewList.getChildAt(0);
                if (c == null) {
                    // An empty list has no first child and counts as unscrolled.
                    return 0;
                }
                int firstVisiblePosition = listViewList.getFirstVisiblePosition();
                int top = c.getTop();
                // With first visible position 3, row height 100 and a top of -40, the result is 40
                // + 300 = 340.
                return -top + firstVisiblePosition * c.getHeight();
            }
        });
    }
}
