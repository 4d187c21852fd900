/*
 * Searches service models as the user types and lists the matches, driven by the search bar's text
 * watcher. Each non-empty text change disposes the running query, runs ServiceModel.search on an
 * io thread and delivers the list on the main thread. There the list either replaces dataList and
 * refreshes the inner adapter, or a not-found message is shown. Clearing the text cancels the
 * query and hides both the list and the message. mSubscription is the one handle to the running
 * query and is shared by the watcher, loadSearchList and onDestroy. A back press restyles the
 * search bar before the base class handles it, and onScrollEnd animates the cancel view's width
 * open.
 */
package com.quaviro.sled.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.sled.discovery.R;
import com.quaviro.sled.model.ServiceModel;
import com.quaviro.utils.InputMethodManager;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.UnitConverter;
import com.quaviro.sled.view.SearchBarView;
import com.quaviro.sled.view.ServiceListItemView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页应用市场搜索页
 */
public class DcServiceMarketDesktopSearchFragment extends CMBaseFragment implements ITargetScrollToTopFragment {

    /**
     * Handle of the query in flight. It is set in onSubscribe and disposed before a new query
     * starts, when the text is cleared, and in onDestroy, so a superseded result is not delivered
     * to the views.
     */
    Disposable mSubscription;
    protected View cancelSearchView;
    protected RecyclerView recyclerView;
    protected TextView emptyView;
    protected SearchBarView searchBar;
    protected RecyclerView.Adapter adapter;
    protected LinearLayoutManager layoutManager;

    /**
     * Backing list read by the adapter; it is replaced by each non-empty search result and cleared
     * in hideAllView.
     */
    protected List<ServiceModel> dataList = new ArrayList<>();

    @Nullable
    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dc_service_market_desktop_search_fragment_layout, null);
        return view;
    }

    @Override
    protected void initViews() {
        super.initViews();
        cancelSearchView = findViewById(com.quaviro.sled.common.R.id.cancel_search_view);
        recyclerView = (RecyclerView) findViewById(com.quaviro.sled.common.R.id.recyclerView);
        emptyView = (TextView) findViewById(com.quaviro.sled.common.R.id.error_view_unity_search);
        searchBar = (SearchBarView) findViewById(com.quaviro.sled.common.R.id.search_bar_view);
        searchBar.setHint(getString2(R.string.search_app));

        recyclerView.setLayoutManager(layoutManager = new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter = new ServiceMarketDesktopSearchAdapter());

        // Posting with a 500 ms delay opens the keyboard on the search box after initViews has
        // returned, instead of during view setup.
        searchBar.getTextboxView().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager.showSoftInput(searchBar.getTextboxView());
            }
        }, 500);

        // Gives the search box's parent a transition name so it can be paired with a view of the
        // same name on another screen in a shared-element transition.
        ViewCompat.setTransitionName((View) searchBar.getTextboxView().getParent(), getString(R.string.transition_search_bar));
    }

    @Override
    public boolean onBackPressedIntercept() {
        // Before leaving, the bar drops its hint, closes the keyboard and turns transparent, and
        // it gets a fixed-size search icon on its left; the base class then decides whether the
        // back press is consumed.
        searchBar.setHint("");
        InputMethodManager.hideSoftInputFromWindow();
        searchBar.setTransparent();

        Drawable searchIcon = getResources().getDrawable(R.drawable.search_bar_ic_bitmap);
        // dip2px converts 21 x 12 dip to pixels, so the icon bounds scale with screen density.
        searchIcon.setBounds(0, 0, UnitConverter.dip2px(21), UnitConverter.dip2px(12));
        searchBar.getTextboxView().setCompoundDrawables(searchIcon, null, null, null);
        return super.onBackPressedIntercept();
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        cancelSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An empty box, for example after the last character is deleted, cancels any
                // running query so its result cannot refill the cleared list.
                if (TextUtils.isEmpty(editable)) {
                    if (mSubscription != null && !mSubscription.isDisposed()) {
                        mSubscription.dispose();
                    }
                    hideAllView();
                } else {
                    // Every non-empty edit starts a new query with no debounce; typing "mail" runs
                    // four queries, and each one disposes the one before it.
                    loadSearchList(editable.toString());
                }
            }
        });
    }

    protected void loadSearchList(String searchKey) {
        if (mSubscription != null && !mSubscription.isDisposed()) {
            mSubscription.dispose();
        }
        Observable.create(new ObservableOnSubscribe<List<ServiceModel>>() {
            @Override
            public void subscribe(ObservableEmitter<List<ServiceModel>> emitter) throws Exception {
                // Runs on an io thread through subscribeOn; searchKey is the text captured for
                // this call, not the box's current text.
                List<ServiceModel> dataList = ServiceModel.search(searchKey);
                emitter.onNext(dataList);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<ServiceModel>>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Stored at subscription time, before any result arrives, so the next edit
                        // can dispose this query while it is still running.
                        mSubscription = d;
                    }

                    @Override
                    public void onNext(List<ServiceModel> serviceModels) {
                        // An empty result shows the not-found text and sets the list to GONE.
                        if (serviceModels.isEmpty()) {
                            showErrorView(UITools.getLocaleTextResource(R.string.not_found_relate_data));
                        } else {
                            showContentView();
                            // The returned list itself becomes the adapter's data, so a later
                            // hideAllView clears this same list object.
                            DcServiceMarketDesktopSearchFragment.this.dataList = serviceModels;
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failing search is shown the same way as an empty result.
                        showErrorView(UITools.getLocaleTextResource(R.string.not_found_relate_data));
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Used when the text is cleared: the list becomes INVISIBLE, which keeps its layout space,
     * rather than GONE, and no message is shown.
     */
    private void hideAllView() {
        dataList.clear();
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.INVISIBLE);
        adapter.notifyDataSetChanged();
    }


    private void showErrorView(String errorStr) {
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setText(errorStr);
        recyclerView.setVisibility(View.GONE);
    }

    private void showContentView() {
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onScrollEnd() {
        // measure(0, 0) passes UNSPECIFIED specs, which yields the cancel view's natural width
        // regardless of its current layout width.
        cancelSearchView.measure(0, 0);
        int width = cancelSearchView.getMeasuredWidth();
        final ViewGroup.LayoutParams cancelSearchLp = cancelSearchView.getLayoutParams();
        // Animates the layout width from 0 to the measured width over 300 ms. For example, a 48 px
        // button grows from 0 to 48 px, and each frame's value is written back through
        // setLayoutParams to trigger a relayout.
        ValueAnimator animator = ValueAnimator.ofInt(0, width).setDuration(300);
        animator.start();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {

            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int show = (int) valueAnimator.getAnimatedValue();
                cancelSearchLp.width = show;
                cancelSearchView.setLayoutParams(cancelSearchLp);
            }
        });
    }


    /**
     * Reads the outer dataList field on every call, so reassigning that field and calling
     * notifyDataSetChanged is enough to show new results.
     */
    private class ServiceMarketDesktopSearchAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // ServiceListItemView is the whole row; the anonymous subclass is needed because
            // RecyclerView.ViewHolder is abstract.
            RecyclerView.ViewHolder item = new RecyclerView.ViewHolder(new ServiceListItemView(getContext())) {
            };
            item.itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            return item;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ServiceModel serviceModel = dataList.get(position);
            ServiceListItemView itemView = (ServiceListItemView) holder.itemView;
            itemView.setModel(serviceModel);
            View splitLineView = holder.itemView.findViewById(R.id.split_line_view);
            // The separator is hidden on the last row only. With 3 items, positions 0 and 1 show
            // it, and position 2 (which is ≥ size - 1) does not.
            if (position >= dataList.size() - 1) {
                splitLineView.setVisibility(View.GONE);
            } else {
                splitLineView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            return dataList == null ? 0 : dataList.size();
        }


    }

    @Override
    public void onDestroy() {
        // Disposing here stops a pending query from updating views after the fragment is
        // destroyed.
        if (mSubscription != null && !mSubscription.isDisposed()) {
            mSubscription.dispose();
        }
        super.onDestroy();
    }

}
