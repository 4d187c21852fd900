/*
 * Supplies the mobile-applications tab that BlogEditAddApplictionFragment shows at index 0. It
 * only inflates its own layout, and refresh handling comes from BaseRefreshFragment.
 */
package com.quaviro.sled.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quaviro.sled.blog.R;
import com.quaviro.sled.view.LoaderView;
import com.quaviro.sled.view.SearchBarView;

public class BlogEditAddMobileApplictionFragment extends BaseRefreshFragment {
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    protected LinearLayoutManager layoutManager;
    protected RecyclerView mRecyclerView;
    protected LoaderView moreLoaderView;
    protected SearchBarView mSearchBarView;

    /**
     * Inflating with a null root means the layout's root gets no LayoutParams from a parent at
     * this point.
     */
    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.blog_edit_add_mobile_app_fragment_layout, null);
    }

}
