package com.quaviro.sled.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/** Tags laid out as a FlowLayout; the views come from a TagAdapter. */
public class TagCloudView extends FlowLayout {
    /** Tags of type T; getView makes each tag's view. */
    public abstract static class TagAdapter<T> extends BaseAdapter {
        protected List<T> tags;

        public TagAdapter(List<T> tags) {
            this.tags = tags == null ? new ArrayList<T>() : tags;
        }

        public void setTags(List<T> tags) {
            this.tags = tags == null ? new ArrayList<T>() : tags;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return tags.size();
        }

        @Override
        public T getItem(int position) {
            return tags.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    protected TagAdapter<?> adapter;
    protected final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }
    };

    public TagCloudView(Context context) {
        super(context);
    }

    public TagCloudView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(TagAdapter<?> adapter) {
        if (this.adapter != null)
            this.adapter.unregisterDataSetObserver(observer);
        this.adapter = adapter;
        if (adapter != null)
            adapter.registerDataSetObserver(observer);
        fill();
    }

    protected void fill() {
        removeAllViews();
        if (adapter == null)
            return;
        for (int i = 0; i < adapter.getCount(); i++)
            addView(adapter.getView(i, null, this));
    }
}
