package com.quaviro.sled.email.dslv;

import android.content.Context;
import android.util.AttributeSet;

/**
 * List whose rows are reordered by dragging; the drag handling comes from the drag-sort-listview library.
 */
public class DragSortListView extends com.mobeta.android.dslv.DragSortListView {

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
