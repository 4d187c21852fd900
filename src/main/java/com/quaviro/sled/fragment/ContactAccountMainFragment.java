/*
 * Lists account records (DAccountModel) with a search box, in one of two modes chosen by the
 * is_search_mode intent extra. In browse mode the layout's search bar is hidden, and a new
 * SearchBarTransitionView is added as a list header. Tapping that header reopens this same
 * fragment in a new activity in search mode, using a shared-element transition keyed by the
 * class's simple name. Typing reloads the list through loadData, which queries with the bar's text
 * and lets TotalCountView rebuild dataList. loadData shows the empty-result message only when a
 * non-empty search found nothing. A content observer on the DAccountModel URI, registered in
 * onViewCreated and removed in onDestroy, also triggers reloads.
 */
package com.quaviro.sled.fragment;

import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.activeandroid.content.ContentProvider;
import com.quaviro.sled.activity.CMBaseActivity;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.adapter.BGAdapter;
import com.quaviro.sled.contact.ContactHelper;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.model.DAccountModel;
import com.quaviro.utils.InputMethodManager;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.view.AccountListItemView;
import com.quaviro.sled.view.LoaderView;
import com.quaviro.sled.view.SearchBarTransitionView;
import com.quaviro.sled.view.TotalCountView;
import com.quaviro.sled.view.ViewUtil;
import com.raizlabs.android.dbflow.sql.language.Where;

import java.util.ArrayList;
import java.util.List;

public class ContactAccountMainFragment extends CMBaseFragment {
    protected View backView;
    protected View accountOptionView;
    protected SearchBarTransitionView searchBarView;
    protected ListView listView;
    protected BaseAdapter adapter;
    protected PopupWindow optionPopupWindow;
    /**
     * Mixed adapter rows filled by TotalCountView.handleAccountCount: DAccountModel entries, the
     * two group head views themselves and SubscriptionTotalCount rows, told apart by
     * getItemViewType.
     */
    protected List<Object> dataList = new ArrayList<>();
    protected LoaderView mLoaderView;
    /**
     * Last trimmed search text seen by the text watcher; it starts empty, so an empty search never
     * shows the empty-result view in loadData.
     */
    private String lastWhereValue = "";
    private View favoriteGroupHeadView;
    private View unFavoriteGroupHeadView;
    private final static String IS_SEARCH_MODE = "is_search_mode";
    private boolean isSearchMode = false;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.contact2_account_main_activity, null);
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();

        Uri uri = ContentProvider.createDUri(DAccountModel.class, null);
        getActivity().getContentResolver().registerContentObserver(uri, true, dataChangedObserver);
        // isSearchMode is only set in initViews, so this branch assumes initViews has already run.
        // The transition name equals the one in the Pair built when launching, so this bar is the
        // target of the shared element; search mode and the keyboard are switched on 500 ms later.
        if(isSearchMode) {
            ViewCompat.setTransitionName(searchBarView, ContactAccountMainFragment.class.getSimpleName());
            searchBarView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    searchBarView.setSearchMode(true);
                    searchBarView.showCancelViewWithAnim();
                    InputMethodManager.showSoftInput(searchBarView.getInputView());
                }
            }, 500);
        }
    }

    @Override
    public void onDestroy() {
        // Removes the observer registered in onViewCreated so it stops reloading into this
        // fragment once it is destroyed.
        getActivity().getContentResolver().unregisterContentObserver(dataChangedObserver);
        super.onDestroy();
    }

    /**
     * The Handler is created on the thread that builds the fragment, so onChange runs on that
     * thread's looper. It reloads only when CMBaseActivity.currentActivity is a different activity
     * from this fragment's, and only if rootView exists. The reload waits 1000 ms, and the hint is
     * reset before it.
     */
    protected ContentObserver dataChangedObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if(!CMBaseActivity.currentActivity.equals(getActivity())) {
                if(rootView != null) {
                    rootView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setSearchBarView();
                            loadData();
                        }
                    },1000);
                }
            }
        }
    };

    @Override
    protected void initViews() {
        super.initViews();

        backView = rootView.findViewById(R.id.back_view);
        accountOptionView = findViewById(R.id.account_option_view);
        searchBarView = (SearchBarTransitionView) rootView.findViewById(R.id.search_bar_view);
        listView = (ListView) rootView.findViewById(R.id.list_view);
        mLoaderView = (LoaderView) findViewById(R.id.contact_account_main_loader_view);
        isSearchMode = getIntent() != null && getIntent().getBooleanExtra(IS_SEARCH_MODE, false);
        // In search mode the bar from the layout is used and the head bar is hidden.
        if(isSearchMode) {
            searchBarView.setVisibility(View.VISIBLE);
            headBarLayout.setVisibility(View.GONE);

        } else {
            searchBarView.setVisibility(View.GONE);
            headBarLayout.setVisibility(View.VISIBLE);
            // The field now points at a new bar added as the list header, so every later use of
            // searchBarView (listeners, hint, getQuery) works on this header instead of the hidden
            // layout bar.
            searchBarView = new SearchBarTransitionView(getContext());
            listView.addHeaderView(searchBarView);
        }

        setSearchBarView();
        initListView();
    }

    private void doOnFinish() {
        searchBarView.hideCancelView();
        InputMethodManager.hideSoftInputFromWindow();
    }

    @Override
    public boolean onBackPressedIntercept() {
        doOnFinish();
        return super.onBackPressedIntercept();
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Browse mode: tapping the header bar opens a search-mode copy of this fragment. Search
        // mode: cancel hides the cancel view and keyboard, then goes back.
        if(!isSearchMode) {
            searchBarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = NormalFragmentActivity.makeIntent(getActivity(), ContactAccountMainFragment.class);
                    Pair<View, String> pair = new Pair(searchBarView, ContactAccountMainFragment.class.getSimpleName());
                    intent.putExtra(IS_SEARCH_MODE, true);
                    NormalFragmentActivity.startIntentWithSceneTransition(getActivity(), intent, pair);
                }
            });
        } else {
            searchBarView.setOnCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doOnFinish();
                    getActivity().onBackPressed();
                }
            });
        }

        accountOptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = NormalFragmentActivity.makeIntent(getActivity(), ContactAccountAttentFragment.class);
                startActivity(intent);
            }
        });

        searchBarView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed text is compared with the last value, so events that leave it the same,
                // e.g. typing a trailing space after "abc", do not query again.
                String newWhereValue = s.toString().trim();
                if (newWhereValue.equals(lastWhereValue))
                    return;
                lastWhereValue = newWhereValue;
                loadData();
            }
        });
    }

    /**
     * Built on the first call and cached in optionPopupWindow. Each of the two entries starts its
     * own screen and then dismisses the popup. The background drawable, together with focusable
     * and outside-touchable, lets a touch outside the popup close it.
     */
    protected PopupWindow getOptionPopupWindow() {
        if (optionPopupWindow == null) {
            View popupView = inflater.inflate(R.layout.contact_account_operate_popup_view, null);
            View attentView = popupView.findViewById(R.id.attent_view);
            View createView = popupView.findViewById(R.id.create_view);
            attentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = NormalFragmentActivity.makeIntent(getActivity(), ContactAccountAttentFragment.class);
                    startActivity(intent);
                    optionPopupWindow.dismiss();
                }
            });
            createView.setOnClickListener(new View.OnClickListener() {  //添加公众号
                @Override
                public void onClick(View v) {
                    Intent intent = NormalFragmentActivity.makeIntent(getActivity(), ContactAccountCreateFragment.class);
                    startActivity(intent);
                    optionPopupWindow.dismiss();
                }
            });
            optionPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
                @Override
                public void showAtLocation(View parent, int gravity, int x, int y) {
                    super.showAtLocation(parent, gravity, x, y);
                }

                @Override
                public void dismiss() {
                    super.dismiss();
                }
            };
            optionPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            optionPopupWindow.setFocusable(true);
            optionPopupWindow.setOutsideTouchable(true);
            optionPopupWindow.setAnimationStyle(R.style.PopDown_Right);
        }
        return optionPopupWindow;
    }

    protected void initListView() {
        ViewUtil.initListViewStyle(listView);
        listView.setAdapter(adapter = new BGAdapter() {
            @Override
            protected int getPaddingLeftDip() {
                return 8;
            }

            @Override
            public View getView2(int position, View convertView, ViewGroup parent) {
                // Rows are chosen by getItemViewType. Type 0 is an account row whose click goes to
                // ContactHelper.AccountClickHandle. Types 1 and 2 return the cached head views as
                // they are, and type 3 builds a count row from the SubscriptionTotalCount item.
                switch (getItemViewType(position)) {
                    case 0: {
                        DAccountModel model = (DAccountModel) dataList.get(position);
                        convertView = AccountListItemView.getView(getActivity(), convertView, model);
                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ContactHelper.AccountClickHandle(getActivity(), model);
                            }
                        });
                        break;
                    }
                    case 1:
                        convertView =  getFavoriteGroupHeadView();
                        break;
                    case 2:
                        convertView = getUnFavoriteGroupHeadView();
                        break;
                    case 3:
                        convertView = TotalCountView.createAccountItemView(getContext(), (TotalCountView.SubscriptionTotalCount)dataList.get(position));
                        break;
                }
                // Split lines are set for every row type from its position in dataList.
                TotalCountView.handleSplitLineView(convertView, dataList, position);

                return convertView;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public Object getItem(int position) {
                return dataList.get(position);
            }

            @Override
            public int getCount() {
                return dataList.size();
            }

            @Override
            public int getViewTypeCount() {
                // Must equal the number of types 0 to 3 that getItemViewType returns.
                return 4;
            }

            @Override
            public int getItemViewType(int position) {
                Object obj = getItem(position);
                if (obj instanceof DAccountModel)
                    return 0;
                // Head rows are matched with ==, so they are recognised only when dataList holds
                // the very instances these getters return.
                if (obj == getFavoriteGroupHeadView())
                    return 1;
                if (obj == getUnFavoriteGroupHeadView())
                    return 2;
                if(obj instanceof TotalCountView.SubscriptionTotalCount)
                    return 3;
                return -1;
            }
        });

        // The first load runs here, after the adapter is set, because loadData calls
        // adapter.notifyDataSetChanged().
        loadData();
    }

    protected void setSearchBarView() {
        searchBarView.setHint(getString2(R.string.search_by_word_or_pinyin));
    }

    protected Where<DAccountModel> getQuery() {
        // Reads the bar's current text directly rather than lastWhereValue.
        String whereValue = searchBarView.getSearchText();
        return DAccountModel.getDefaultQuery(whereValue);
    }

    protected void loadData() {
        dataList.clear();
        List<DAccountModel> data = getQuery().queryList();
        // Example: a search for "xy" with no matches hides the list and shows the EMPTY status
        // with no_relate_account formatted with "xy". An empty search with no data keeps the list
        // visible.
        if((data != null && !data.isEmpty()) || TextUtils.isEmpty(lastWhereValue)) {
            mLoaderView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            mLoaderView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            mLoaderView.setStatus(LoaderView.Status.EMPTY,
                    StringUtil.format(getString2(R.string.no_relate_account), lastWhereValue));
        }
        // dataList was cleared above, so the rows are rebuilt from this query result on every
        // load; data is passed on even when it is null or empty.
        TotalCountView.handleAccountCount(dataList, data, lastWhereValue);
        adapter.notifyDataSetChanged();
    }

    protected View getFavoriteGroupHeadView() {
        // Inflated once and reused, which keeps the identity check in getItemViewType valid.
        if (favoriteGroupHeadView == null)
            favoriteGroupHeadView = inflater.inflate(R.layout.contact_list_group_favorite_head, null);
        return favoriteGroupHeadView;
    }

    protected View getUnFavoriteGroupHeadView() {
        // Inflated once; its text is a single space.
        if (unFavoriteGroupHeadView == null) {
            TextView textView = (TextView) inflater.inflate(R.layout.list_group_head, null);
            textView.setText(" ");
            unFavoriteGroupHeadView = textView;
        }
        return unFavoriteGroupHeadView;
    }
}
