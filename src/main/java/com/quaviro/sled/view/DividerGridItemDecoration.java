package com.quaviro.sled.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/** Lines between the cells of a grid: after each column but the last, and under each row (the last row too when asked). */
public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {
    public static class Builder {
        protected final Context context;
        protected int horizontalSpan;
        protected int verticalSpan;
        protected int color = 0xFFE5E5E5;
        protected boolean showLastLine;

        public Builder(Context context) {
            this.context = context;
        }

        /** Height of the lines under the rows, a dimension resource. */
        public Builder setHorizontalSpan(int dimenRes) {
            horizontalSpan = context.getResources().getDimensionPixelSize(dimenRes);
            return this;
        }

        /** Width of the lines between the columns, a dimension resource. */
        public Builder setVerticalSpan(int dimenRes) {
            verticalSpan = context.getResources().getDimensionPixelSize(dimenRes);
            return this;
        }

        public Builder setColorResource(int colorRes) {
            color = context.getResources().getColor(colorRes);
            return this;
        }

        public Builder setShowLastLine(boolean showLastLine) {
            this.showLastLine = showLastLine;
            return this;
        }

        public DividerGridItemDecoration build() {
            return new DividerGridItemDecoration(this);
        }
    }

    protected final int horizontalSpan;
    protected final int verticalSpan;
    protected final boolean showLastLine;
    protected final Paint paint = new Paint();

    protected DividerGridItemDecoration(Builder builder) {
        horizontalSpan = builder.horizontalSpan;
        verticalSpan = builder.verticalSpan;
        showLastLine = builder.showLastLine;
        paint.setColor(builder.color);
    }

    protected int spanCount(RecyclerView parent) {
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        return lm instanceof GridLayoutManager ? ((GridLayoutManager) lm).getSpanCount() : 1;
    }

    protected boolean isLastRow(int position, int count, int spans) {
        return position >= count - (count % spans == 0 ? spans : count % spans);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int spans = spanCount(parent);
        int position = parent.getChildAdapterPosition(view);
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        boolean lastColumn = (position + 1) % spans == 0;
        boolean lastRow = isLastRow(position, count, spans);
        outRect.set(0, 0, lastColumn ? 0 : verticalSpan, lastRow && !showLastLine ? 0 : horizontalSpan);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        Rect offsets = new Rect();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            getItemOffsets(offsets, child, parent, state);
            if (offsets.bottom > 0)
                c.drawRect(child.getLeft(), child.getBottom(), child.getRight() + offsets.right, child.getBottom() + offsets.bottom, paint);
            if (offsets.right > 0)
                c.drawRect(child.getRight(), child.getTop(), child.getRight() + offsets.right, child.getBottom(), paint);
        }
    }
}
