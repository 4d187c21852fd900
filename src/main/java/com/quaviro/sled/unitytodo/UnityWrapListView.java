/*
 * Frame that stacks a content view under a full-size LoaderView and shows one of them at a time.
 * initView installs both. showContentView and the showLoaderView methods then swap their
 * visibility, and the loader variants forward a status, and optionally a message, to the
 * LoaderView. Each method checks its view for null, so a frame made with the one-argument
 * constructor stays inert until initView is called.
 */
package com.quaviro.sled.unitytodo;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.quaviro.sled.util.UnitConverter;
import com.quaviro.sled.view.LoaderView;

public class UnityWrapListView extends FrameLayout {

    private View mContentView;

    private LoaderView mLoaderView;

    /**
     * Leaves both children null; the show methods do nothing until initView runs.
     */
    public UnityWrapListView(@NonNull Context context) {
        super(context);
    }

    public UnityWrapListView(@NonNull Context context, View view) {
        super(context);
        initView(view);
    }

    /**
     * Removes existing children first, so calling it again replaces the content and creates a
     * fresh loader. The loader is added after the content, so it draws on top; it starts hidden in
     * LOADING status with 70 dp of top padding.
     */
    public void initView(View view) {
        removeAllViews();
        mContentView = view;
        addView(view, new FrameLayout.LayoutParams(-1, -1));
        mLoaderView = new LoaderView(getContext());
        mLoaderView.setStatus(LoaderView.Status.LOADING);
        mLoaderView.setVisibility(GONE);
        mLoaderView.setPadding(0, UnitConverter.dip2px(70),0,0);
        LayoutParams flp = new LayoutParams(-1,-1);
        addView(mLoaderView, flp);
    }

    public void showContentView () {
        // The visibility checks avoid setting a value the view already has.
        if (mContentView != null && mContentView.getVisibility() != VISIBLE) {
            mContentView.setVisibility(VISIBLE);
        }
        if (mLoaderView != null && mLoaderView.getVisibility() != GONE) {
            mLoaderView.setVisibility(GONE);
        }
    }

    public boolean isShowContentView() {
        // False before initView, and false while a loader state is showing.
        return mContentView != null && mContentView.getVisibility() == VISIBLE;
    }

    /**
     * Shows the loader in the given status and hides the content.
     */
    public void showLoaderView(LoaderView.Status status) {
        if (mLoaderView != null) {
            mLoaderView.setVisibility(VISIBLE);
            mLoaderView.setStatus(status);
        }
        if (mContentView != null && mContentView.getVisibility() != GONE) {
            mContentView.setVisibility(GONE);
        }
    }

    /**
     * Same as the single-argument form, but also passes errorMsg to the LoaderView for display
     * with the status.
     */
    public void showLoaderView(LoaderView.Status status, String errorMsg) {
        if (mLoaderView != null) {
            mLoaderView.setVisibility(VISIBLE);
            mLoaderView.setStatus(status, errorMsg);
        }
        if (mContentView != null && mContentView.getVisibility() != GONE) {
            mContentView.setVisibility(GONE);
        }
    }

    public LoaderView getLoaderView() {
        return mLoaderView;
    }

    public View getContentView() {
        return mContentView;
    }
}
