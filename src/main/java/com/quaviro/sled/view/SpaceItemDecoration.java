package com.quaviro.sled.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Space around each item of a RecyclerView; a listener may change it item by item. */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    public interface GetItemOffsetsListener {
        void getItemOffsets(Rect outRect, View view, int allCount, int position);
    }

    protected final int left, top, right, bottom;
    protected final GetItemOffsetsListener listener;

    public SpaceItemDecoration(int left, int top, int right, int bottom) {
        this(left, top, right, bottom, null);
    }

    public SpaceItemDecoration(int left, int top, int right, int bottom, GetItemOffsetsListener listener) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.listener = listener;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(left, top, right, bottom);
        if (listener != null) {
            int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
            listener.getItemOffsets(outRect, view, count, parent.getChildAdapterPosition(view));
        }
    }
}
