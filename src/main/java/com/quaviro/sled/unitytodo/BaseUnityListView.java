package com.quaviro.sled.unitytodo;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quaviro.sled.model.UnityTodoModel;
import com.quaviro.sled.view.LoaderView;

public abstract class BaseUnityListView extends SwipeRefreshLayout implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Paging position for the next request. Null or empty means no page has loaded yet, and that
     * is the only case where showErrorView replaces the list.
     */
    protected String cursor;
    protected TodoListViewListener listener;
    /**
     * Filter values a subclass sends with each page request; replacing the model takes effect on
     * the next load.
     */
    protected UnityFilterModel mUnityFilterModel = new UnityFilterModel();

    public BaseUnityListView(Context context) {
        super(context);
    }

    public BaseUnityListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UnityFilterModel getUnityFilterModel() {
        return mUnityFilterModel;
    }

    public void setUnityFilterModel(UnityFilterModel mUnityFilterModel) {
        this.mUnityFilterModel = mUnityFilterModel;
    }

    public void onResume() {
    }

    public void setListener(final TodoListViewListener listener) {
        this.listener = listener;
    }

    public void addCheckStatusData(String modelId) {
    }

    @Override
    public abstract void onRefresh();

    public abstract void reloadData();

    /**
     * A non-empty title gives a non-clickable EMPTY state showing that text. An empty or null
     * title gives a clickable RELOAD state; tapping it restores the content view and calls
     * reloadData. Once a page has set cursor, this method only stops the spinner.
     */
    protected void showErrorView(String errorTitle) {
        setRefreshing(false);

        if (TextUtils.isEmpty(cursor)) {
            View view = findViewWithTag(UnityWrapListView.class.toString());
            if (view instanceof UnityWrapListView) {
                final UnityWrapListView unityWrapListView = (UnityWrapListView) view;
                if (!TextUtils.isEmpty(errorTitle)) {
                    unityWrapListView.showLoaderView(LoaderView.Status.EMPTY, errorTitle);
                    unityWrapListView.getLoaderView().setOnClickListener(null);
                    unityWrapListView.getLoaderView().setClickable(false);
                } else {
                    unityWrapListView.showLoaderView(LoaderView.Status.RELOAD);
                    unityWrapListView.getLoaderView().setClickable(true);
                    unityWrapListView.getLoaderView().setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            unityWrapListView.showContentView();
                            reloadData();
                        }
                    });
                }
            }
        }

    }

    protected void showErrorView() {
        showErrorView(null);
    }

    protected void showContentView() {
        setRefreshing(false);
        View viewParent = findViewWithTag(UnityWrapListView.class.toString());
        if (viewParent instanceof UnityWrapListView) {
            UnityWrapListView unityWrapListView = (UnityWrapListView) viewParent;
            unityWrapListView.showContentView();
        }
    }

    interface TodoListViewListener {
        void onItemRemoved(UnityTodoModel item);

        void onCountLoaded(int count);
    }
}
