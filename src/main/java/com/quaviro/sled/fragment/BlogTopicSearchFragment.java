/*
 * Provides a blog topic search screen on top of the topic list fragment. It turns automatic
 * loading off, shows its own search bar and cancel button, and raises the keyboard shortly after
 * the view is created. Submitting a search stores the keyword and asks the shared paging loader
 * for the first page. Text changes and arriving pages switch between the content view and
 * empty-status messages, based on how many items the adapter holds. When told that scrolling has
 * ended, it animates the cancel button's width open.
 */
package com.quaviro.sled.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.quaviro.utils.InputMethodManager;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.LoaderView;
import com.quaviro.sled.view.SearchBarView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;

public class BlogTopicSearchFragment extends BlogTopicFragment implements ITargetScrollToTopFragment{
    protected View cancelSearchView;

    @Override
    protected void initViews() {
        // Set before super.initViews() so the flag is already false while the base class
        // initialises; in this class a load is requested from onSearch.
        mAutoGetData = false;
        super.initViews();
        findViewById(com.quaviro.sled.blog.R.id.search_bar_root_view).setVisibility(View.VISIBLE);
        mSearchBarView0.setVisibility(View.VISIBLE);
        // Only mSearchBarView0 is used here, so the other search bar is hidden and one input
        // shows.
        blogTopicSearchBarView.setVisibility(View.GONE);
        cancelSearchView = findViewById(com.quaviro.sled.blog.R.id.cancel_search_view);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initshowSoftInput();
    }

    @Override
    protected void initshowSoftInput() {
        // Posting with a 500 ms delay runs the keyboard request on the UI thread once the text box
        // has had time to be attached and laid out.
        mSearchBarView0.getTextboxView().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager.showSoftInput(mSearchBarView0.getTextboxView());
            }
        }, 500);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        cancelSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mSearchBarView0.setOnSearchListener(new SearchBarView.OnSearchListener() {
            @Override
            public boolean onSearch(String searchWord) {
                // mKeyword is assigned before loadFirstPage() so anything the load reads from it
                // sees the new word.
                mKeyword = searchWord;
                mTopPagingLoader.loadFirstPage();
                return false;
            }
        });
        mSearchBarView0.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // One model or fewer counts as no results. Typing any text then shows the
                // tap-to-search hint, and clearing the box shows the empty status with no message.
                // With more than one model, neither branch fires.
                if(!TextUtils.isEmpty(s) && (mTopicAdapter == null || mTopicAdapter.getModels() == null || mTopicAdapter.getModels().size() <= 1)){
                    showStatusView(LoaderView.Status.EMPTY, UITools.getLocaleTextResource(com.quaviro.sled.blog.R.string.click_serach_check));
                }
                if(TextUtils.isEmpty(s) && (mTopicAdapter == null || mTopicAdapter.getModels() == null || mTopicAdapter.getModels().size() <= 1)){
                    showStatusView(LoaderView.Status.EMPTY, "");
                }
            }
        });
    }

    @Override
    public void onScrollEnd() {
        // measure(0, 0) passes MeasureSpec.UNSPECIFIED for both sizes, so getMeasuredWidth() is
        // the width the content wants, not the current layout width.
        cancelSearchView.measure(0, 0);
        final int width = cancelSearchView.getMeasuredWidth();
        final ViewGroup.LayoutParams cancelSearchLp = cancelSearchView.getLayoutParams();
        // Grows the width from 0 to that measured width over 300 ms, writing each frame's value
        // into the shared LayoutParams object.
        ValueAnimator animator = ValueAnimator.ofInt(0, width).setDuration(300);
        animator.start();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {

            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
               cancelSearchLp.width = (Integer) valueAnimator.getAnimatedValue();
               cancelSearchView.setLayoutParams(cancelSearchLp);
            }
        });
    }

    /**
     * Empty override, so the base class's start-of-load handling does not run.
     */
    @Override
    protected void loadOnStart() {

    }

    @Override
    protected void loadOnError(Throwable t) {

    }

    @Override
    protected void onLoadNextPage(final String lastQueryTime) {
        if(mTopicAdapter.getItemCount() > 1){
            showContentView();
        }
        // A "0" lastQueryTime with at most one item shows the no-related-content status; for
        // example, an empty result leaves getItemCount() at 1 or 0 and lands here.
        if("0".equals(lastQueryTime) && mTopicAdapter.getItemCount() <= 1){
            showStatusView(LoaderView.Status.EMPTY, UITools.getLocaleTextResource(com.quaviro.sled.blog.R.string.no_related_content));
        }
    }
}
