/*
 * Auto-complete text field whose suggestions, row views and inserted text all come from one
 * FilterableListener. The caller sets the raw objects and the listener, then calls build(), which
 * creates the inner adapter and attaches it; until then getAdapter returns null. Filtering builds
 * a fresh list of matching raw objects in Filter's background pass. publishResults then swaps that
 * list into the adapter, so rows always read the last published snapshot.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import java.util.LinkedList;
import java.util.List;

public class LinkCommonAutoCompleteView<T> extends AppCompatAutoCompleteTextView {
    private FilterableListener mFilterableListener;
    private List<T> mRawObjects = new LinkedList<>();
    private InnerAutoCompleteAdapter mInnerAutoCompleteAdapter;

    /**
     * onFilter decides whether one object matches the typed text. onCreateItemView and
     * onBindViewHolder produce and fill a row. onReplaceText returns the string written into the
     * field when a suggestion is picked.
     */
    public interface FilterableListener<T> {
        boolean onFilter(T object, String filterText);
        View onCreateItemView(View convertView, int position);
        void onBindViewHolder(int position, View rootView);
        String onReplaceText(CharSequence text);
    }

    public LinkCommonAutoCompleteView(Context context) {
        super(context);
    }

    public LinkCommonAutoCompleteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinkCommonAutoCompleteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void replaceText(CharSequence text) {
        // With no listener, the suggestion's own string is inserted.
        String substitutionText = text.toString();
        if (mFilterableListener != null) {
            substitutionText = mFilterableListener.onReplaceText(text);
        }
        super.replaceText(substitutionText);
    }

    public FilterableListener getFilterableListener() {
        return mFilterableListener;
    }

    @Override
    public BaseAdapter getAdapter() {
        return mInnerAutoCompleteAdapter;
    }

    /**
     * The listener is read each time it is used, so it can be set before or after build().
     */
    public LinkCommonAutoCompleteView<T> setFilterableListener(FilterableListener filterableListener) {
        this.mFilterableListener = filterableListener;
        return this;
    }

    public List<T> getRawObjects() {
        return mRawObjects;
    }

    /**
     * The list is stored by reference, and every filter pass reads it again, so later changes to
     * it show on the next pass.
     */
    public LinkCommonAutoCompleteView<T> setRawObjects(List<T> rawObjects) {
        this.mRawObjects = rawObjects;
        return this;
    }

    public void build() {
        mInnerAutoCompleteAdapter = new InnerAutoCompleteAdapter();
        this.setAdapter(mInnerAutoCompleteAdapter);
    }

    private class InnerAutoCompleteAdapter extends BaseAdapter implements Filterable {
        private List<T> mObjects = new LinkedList<>();

        public InnerAutoCompleteAdapter() {

        }

        @Override
        public int getCount() {
            return mObjects == null ? 0 : mObjects.size();
        }

        @Override
        public T getItem(int position) {
            // A position past the end gives null instead of throwing.
            return (mObjects == null || position >= mObjects.size()) ? null : mObjects.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Without a listener, convertView is returned unchanged, and it may be null.
            View result = convertView;
            if (mFilterableListener != null) {
                result = mFilterableListener.onCreateItemView(convertView, position);
                mFilterableListener.onBindViewHolder(position, result);
            }
            return result;
        }

        @Override
        public InnerFilter getFilter() {
            return new InnerFilter();
        }

        private class InnerFilter extends Filter {

            @Override
            public FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // Empty input shows every raw object, as a copy so later changes to the raw list
                // don't alter the shown rows.
                if (TextUtils.isEmpty(constraint)) {
                    List<T> allList = mRawObjects == null ? new LinkedList<T>() : new LinkedList<>(mRawObjects);
                    results.count = allList.size();
                    results.values = allList;
                } else {
                    // With text but no raw objects, results keeps its defaults: null values and
                    // count 0. getCount treats that as empty.
                    if (mRawObjects != null && mRawObjects.size() > 0) {
                        List<T> matchedList = new LinkedList<>();
                        for (int i = 0; i < mRawObjects.size(); i++) {
                            T object = mRawObjects.get(i);
                            // Without a listener nothing matches, so any typed text yields an
                            // empty list.
                            if (mFilterableListener != null && mFilterableListener.onFilter(object, constraint.toString())) {
                                matchedList.add(object);
                            }
                        }
                        results.count = matchedList.size();
                        results.values = matchedList;
                    }
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                mObjects = (List<T>) results.values;
                // For example, typing "ab" with three raw objects of which one passes onFilter
                // gives count 1 and a changed notice. No match invalidates the list instead.
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        }
    }
}
