package com.quaviro.sled.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid of the adapter's items, pageColCount a row. With pages it shows pageRowCount rows a page and swipes
 * sideways between pages; without, it grows downwards (at least minPageRowCount rows). A tap is a click; a long
 * press picks an item up (unless the listener ignores it) so that it can be dragged onto another place.
 */
public class DragGridView extends ViewGroup {
    /** An item: its data, its place in the order, its view and the cell it fills. */
    public static class ItemMeta {
        public Object data;
        public int index;
        public View itemView;
        public Rect rect = new Rect();
    }

    /** Hears the grid: taps, drags and page changes. Every hook does nothing until overridden. */
    public static class DragGridViewListener {
        /** true: the item can't be picked up. */
        protected boolean ignoreItem(ItemMeta itemMeta) {
            return false;
        }

        protected void click(ItemMeta clickMeta) {
        }

        protected void onItemTouch(View v, MotionEvent event) {
        }

        protected void dragBegin(ItemMeta selectedMeta) {
        }

        protected void drag(ItemMeta selectedMeta, MotionEvent event) {
        }

        /** The item was put down; the answer is the listener's own. */
        protected boolean dragEnd(ItemMeta selectedMeta) {
            return false;
        }

        protected void pageChanged(int oldIndex, int newIndex) {
        }
    }

    protected BaseAdapter adapter;
    protected final List<ItemMeta> metaList = new ArrayList<>();
    protected DragGridViewListener listener = new DragGridViewListener();
    protected int pageColCount = 4;
    protected int pageRowCount = 2;
    protected int minPageRowCount;
    protected boolean supportPage = true;
    protected int innerTopPadding;
    protected int currentPage;
    protected ItemMeta dragging;
    protected float dragDx, dragDy;
    protected final Scroller scroller;
    protected final int touchSlop;
    protected float downX;
    protected boolean paging;
    protected final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }
    };

    public DragGridView(Context context) {
        this(context, null);
    }

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnDragGridViewListener(DragGridViewListener listener) {
        this.listener = listener == null ? new DragGridViewListener() : listener;
    }

    public void setSupportPage(boolean supportPage) {
        this.supportPage = supportPage;
        requestLayout();
    }

    public void setPageRowCount(int pageRowCount) {
        this.pageRowCount = pageRowCount;
        requestLayout();
    }

    public void setMinPageRowCount(int minPageRowCount) {
        this.minPageRowCount = minPageRowCount;
        requestLayout();
    }

    public int getMinPageRowCount() {
        return minPageRowCount;
    }

    public int getPageColCount() {
        return pageColCount;
    }

    public void setInnerTopPadding(int innerTopPadding) {
        this.innerTopPadding = innerTopPadding;
        requestLayout();
    }

    public int getPageCount() {
        int perPage = pageColCount * pageRowCount;
        return supportPage ? Math.max(1, (metaList.size() + perPage - 1) / perPage) : 1;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /** The items in their current order. */
    public List<ItemMeta> getMetaList() {
        return metaList;
    }

    public ItemMeta getMetaByData(Object data) {
        for (ItemMeta meta : metaList)
            if (meta.data == null ? data == null : meta.data.equals(data))
                return meta;
        return null;
    }

    public ItemMeta getMetaByView(View view) {
        for (ItemMeta meta : metaList)
            if (meta.itemView == view)
                return meta;
        return null;
    }

    public void setAdapter(BaseAdapter adapter) {
        if (this.adapter != null)
            this.adapter.unregisterDataSetObserver(observer);
        this.adapter = adapter;
        if (adapter != null)
            adapter.registerDataSetObserver(observer);
        fill();
    }

    protected void fill() {
        for (ItemMeta meta : metaList)
            removeView(meta.itemView);
        metaList.clear();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                final ItemMeta meta = new ItemMeta();
                meta.data = adapter.getItem(i);
                meta.index = i;
                meta.itemView = adapter.getView(i, null, this);
                attachGestures(meta);
                metaList.add(meta);
                addView(meta.itemView);
            }
        }
        currentPage = Math.min(currentPage, getPageCount() - 1);
        requestLayout();
    }

    protected void attachGestures(final ItemMeta meta) {
        final GestureDetector detector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                listener.click(meta);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (listener.ignoreItem(meta))
                    return;
                dragging = meta;
                dragDx = dragDy = 0;
                meta.itemView.bringToFront();
                getParent().requestDisallowInterceptTouchEvent(true);
                listener.dragBegin(meta);
            }
        });
        meta.itemView.setOnTouchListener(new OnTouchListener() {
            float lastX, lastY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                listener.onItemTouch(v, event);
                if (dragging == meta) {
                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_MOVE:
                            dragDx += event.getRawX() - lastX;
                            dragDy += event.getRawY() - lastY;
                            meta.itemView.setTranslationX(dragDx);
                            meta.itemView.setTranslationY(dragDy);
                            listener.drag(meta, event);
                            moveOver(meta);
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            dragging = null;
                            meta.itemView.setTranslationX(0);
                            meta.itemView.setTranslationY(0);
                            requestLayout();
                            listener.dragEnd(meta);
                            break;
                    }
                }
                lastX = event.getRawX();
                lastY = event.getRawY();
                return detector.onTouchEvent(event) || dragging == meta;
            }
        });
    }

    /** Puts the dragged item at the place of the cell under its centre. */
    protected void moveOver(ItemMeta meta) {
        int cx = (int) (meta.rect.centerX() + dragDx);
        int cy = (int) (meta.rect.centerY() + dragDy);
        for (ItemMeta other : metaList) {
            if (other != meta && other.rect.contains(cx, cy) && !listener.ignoreItem(other)) {
                int from = metaList.indexOf(meta), to = metaList.indexOf(other);
                Rect oldRect = new Rect(meta.rect);
                metaList.remove(from);
                metaList.add(to, meta);
                for (int i = 0; i < metaList.size(); i++)
                    metaList.get(i).index = i;
                placeCells(getWidth());
                // The item stays under the finger while its cell moves.
                dragDx += oldRect.left - meta.rect.left;
                dragDy += oldRect.top - meta.rect.top;
                meta.itemView.layout(meta.rect.left, meta.rect.top, meta.rect.right, meta.rect.bottom);
                meta.itemView.setTranslationX(dragDx);
                meta.itemView.setTranslationY(dragDy);
                return;
            }
        }
    }

    protected int rows() {
        if (supportPage)
            return pageRowCount;
        return Math.max((metaList.size() + pageColCount - 1) / pageColCount, minPageRowCount);
    }

    protected int cellHeight;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int cellWidth = width / pageColCount;
        int childWidthSpec = MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY);
        int tallest = 0;
        for (ItemMeta meta : metaList) {
            meta.itemView.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            tallest = Math.max(tallest, meta.itemView.getMeasuredHeight());
        }
        if (supportPage && MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY)
            cellHeight = (MeasureSpec.getSize(heightMeasureSpec) - innerTopPadding) / pageRowCount;
        else
            cellHeight = tallest > 0 ? tallest : cellWidth;
        for (ItemMeta meta : metaList)
            meta.itemView.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY));
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (getMetaByView(child) == null)
                child.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, resolveSize(innerTopPadding + rows() * cellHeight, heightMeasureSpec));
    }

    protected void placeCells(int width) {
        int cellWidth = width / pageColCount;
        int perPage = pageColCount * rows();
        for (int i = 0; i < metaList.size(); i++) {
            ItemMeta meta = metaList.get(i);
            int page = supportPage ? i / perPage : 0;
            int inPage = supportPage ? i % perPage : i;
            int left = page * width + (inPage % pageColCount) * cellWidth;
            int top = innerTopPadding + (inPage / pageColCount) * cellHeight;
            meta.rect.set(left, top, left + cellWidth, top + cellHeight);
            if (meta != dragging)
                meta.itemView.layout(meta.rect.left, meta.rect.top, meta.rect.right, meta.rect.bottom);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        placeCells(r - l);
        if (scroller.isFinished())
            scrollTo(currentPage * (r - l), 0);
    }

    protected void setCurrentPage(int page) {
        page = Math.max(0, Math.min(page, getPageCount() - 1));
        scroller.forceFinished(true);
        scroller.startScroll(getScrollX(), 0, page * getWidth() - getScrollX(), 0, 250);
        postInvalidateOnAnimation();
        if (page != currentPage) {
            int old = currentPage;
            currentPage = page;
            listener.pageChanged(old, page);
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!supportPage || dragging != null || getPageCount() < 2)
            return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                paging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - downX) > touchSlop)
                    paging = true;
                break;
        }
        return paging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!supportPage)
            return super.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                scrollTo((int) (currentPage * getWidth() - (ev.getX() - downX)), 0);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float dx = ev.getX() - downX;
                paging = false;
                setCurrentPage(Math.abs(dx) > getWidth() / 4 ? currentPage + (dx < 0 ? 1 : -1) : currentPage);
                return true;
        }
        return true;
    }
}
