/*
 * Shows a paged, searchable list of the groups fetched for the account id in the launching intent
 * and lets the user check any of them. The checked SelectorModel list goes back to the caller as
 * the SELECTED_MODELS extra with RESULT_OK. YourGroupAdapter holds the loaded rows followed by a
 * LoaderView footer. Its mSelectedDataList map is the record of what is checked, and every toggle
 * also updates ContactSelectedAreaFragment so the chips and the checkboxes agree. Binding the
 * footer while its status is NORMAL fetches the next page, while refresh and search call
 * loadData(1) to restart from the first page. Checked state is matched by model id rather than
 * object identity, so preselected models still show as ticked on freshly loaded rows.
 */
package com.quaviro.sled.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.contact.selector.ContactSelectedAreaFragment;
import com.quaviro.contact.selector.SelectorModel;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.http.ContactService;
import com.quaviro.sled.httpclient.DataResult;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.LeftPaddingDividerItemDecoration;
import com.quaviro.sled.view.LoaderView;
import com.quaviro.sled.view.SearchBarView;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class AccountYourGroupSelectVisibleRangeChooseFragment extends BaseRefreshFragment implements View.OnClickListener
{

    private AnnouncementSelectVisibleRangeFragment.SelectVisibleRangeManagers mSelectVisibleRangeManagers;
    /**
     * Intent extra key for the account whose groups are requested; read once in initViews before
     * the first load.
     */
    public static final String ACCOUNT_ID_FLAG = "account_id_flag";
    protected String mAccountId;
    /**
     * Extra key used both for the incoming preselected models and for the result list set in
     * onOkClick.
     */
    public static final String SELECTED_MODELS = "selected_models";
    protected RecyclerView mRecyclerView;
    protected YourGroupAdapter mYourGroupAdapter;
    /**
     * Page sent by loadData when no explicit page is given; starts at 1, goes up by one after each
     * non-empty response, and is reset to 1 when a page-1 reload succeeds.
     */
    protected int page = 1;
    protected static final int PAGE_SIZE = 10;
    protected String mKeyword;
    /**
     * Footer row kept as the last entry of the adapter list; its status decides whether binding it
     * loads another page (NORMAL), waits (LOADING, RELOAD) or only updates its visibility (END and
     * others).
     */
    protected LoaderView mMoreLoaderView;
    /**
     * Handle of the request in flight, disposed before each new request so a slow earlier response
     * cannot overwrite a newer one.
     */
    protected Disposable subscription;
    protected SearchBarView mSearchBarView;
    protected LinearLayoutManager layoutManager;
    protected ContactSelectedAreaFragment mSelectedAreaFragment;


    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.account_your_group_select_visible_range_choose_fragment,null);
    }

    @Override
    protected void initViews()
    {
        super.initViews();
        // Pan the window instead of resizing it when the keyboard opens for the search bar.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Hosts the strip of chosen chips in area_view; the listeners set in initListeners rely on
        // this instance.
        mSelectedAreaFragment = new ContactSelectedAreaFragment();
        ft.add(R.id.area_view, mSelectedAreaFragment);
        ft.commitAllowingStateLoss();
        mSearchBarView = (SearchBarView) findViewById(R.id.search_bar_view);
        mYourGroupAdapter = new YourGroupAdapter();
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(layoutManager = new LinearLayoutManager(getBaseActivity()));
        mRecyclerView.addItemDecoration(new LeftPaddingDividerItemDecoration(mYourGroupAdapter, 53));
        mRecyclerView.setAdapter(mYourGroupAdapter);
        mMoreLoaderView = new LoaderView(getContext());
        mMoreLoaderView.setStatus(LoaderView.Status.NORMAL);
        Intent intent = getIntent();
        mAccountId = intent.getStringExtra(ACCOUNT_ID_FLAG);
        if (intent != null && intent.hasExtra(SELECTED_MODELS))
        {
            // Restoring the preselection is posted to a later main-thread pass so the chip
            // fragment added by the transaction above is in place before addChoose runs.
            rootView.post(new Runnable()
            {
                @Override
                public void run()
                {
                    ArrayList<SelectorModel> selectorModels = (ArrayList<SelectorModel>) intent.getSerializableExtra(SELECTED_MODELS);
                    if (selectorModels != null)
                    {
                        for (int i = 0;i < selectorModels.size();i++)
                        {
                            mSelectedAreaFragment.addChoose(selectorModels.get(i));
                            // Stored as true so isSelected later matches loaded rows to these
                            // models by id, even though they are different objects.
                            mYourGroupAdapter.mSelectedDataList.put(selectorModels.get(i),true);
                        }
                        mYourGroupAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
        // The first load passes no page, so it uses page (1) and keeps the content that is already
        // shown.
        showLoading();
        loadData();
    }

    @Override
    protected void initListeners()
    {
        super.initListeners();
        findViewById(R.id.back_view).setOnClickListener(this);
        mSearchBarView.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // An empty box sets mKeyword to null so the request is unfiltered rather than
                // searching for an empty string.
                if(TextUtils.isEmpty(s))
                {
                    mKeyword = null;
                }
                else
                {
                    mKeyword = s.toString();
                }
                // Marking the footer LOADING stops a footer bind from starting a next-page request
                // while this restart is pending.
                mMoreLoaderView.setStatus(LoaderView.Status.LOADING);
                showLoading();
                loadData(1);
            }
        });
        mSelectedAreaFragment.setOnListener(new ContactSelectedAreaFragment.OnSelectedAreaListener()
        {
            @Override
            public void onItemClick(SelectorModel model)
            {
                // Tapping a chip deselects it both in the strip and in the list.
                mSelectedAreaFragment.removeChoose(model);
                mYourGroupAdapter.resetSelectedStatus(model,false);
            }

            @Override
            public void onOkClick()
            {
                // getSelectorModel returns null when nothing is checked, so the caller can get a
                // null extra.
                ArrayList<SelectorModel> selectorModels = mYourGroupAdapter.getSelectorModel();
                Intent intent = new Intent();
                intent.putExtra(SELECTED_MODELS,selectorModels);
                setResult(Activity.RESULT_OK,intent);
                finish();
            }
        });

        findViewById(R.id.clear_view).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Clears every choice in both the chip strip and the map, then rebinds rows as
                // unchecked.
                mYourGroupAdapter.clearSelectedData();
            }
        });
    }

    @Override
    public void onRefresh()
    {
        super.onRefresh();
        mMoreLoaderView.setStatus(LoaderView.Status.LOADING);
        // Pull-to-refresh restarts from page 1, which clears and replaces the list when results
        // arrive.
        loadData(1);
    }

    @Override
    protected void onErrorViewOnClick()
    {
        showLoading();
        // The retry repeats the request with the current page instead of restarting.
        loadData();
    }

    private void showLoading()
    {
        // Uses the full-screen loader if it is already showing, otherwise the swipe-refresh
        // spinner.
        if (mBaseLoaderView.getVisibility() == View.VISIBLE) {
            showStatusView(LoaderView.Status.LOADING);
        } else {
            showRefreshAuto();
        }
    }

    private void loadData() {
        loadData(null);
    }

    /**
     * tempPage null means continue from page; tempPage 1 means restart and replace the list.
     */
    private void loadData(final Integer tempPage)
    {
        mMoreLoaderView.setStatus(LoaderView.Status.LOADING);
        // Cancels any request still running so only the newest one reaches onNext.
        if (subscription != null && !subscription.isDisposed())
        {
            subscription.dispose();
        }
        ContactService.Instance.getServicenoGroups(mAccountId,tempPage != null ? tempPage : page,PAGE_SIZE,mKeyword,false)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DataResult<List<SelectorModel>>>()
                {
                    @Override
                    public void onSubscribe(Disposable d)
                    {
                        subscription = d;
                    }

                    @Override
                    public void onNext(DataResult<List<SelectorModel>> listDataResult)
                    {
                        List<SelectorModel> selectorModels = listDataResult.getR();
                        mMoreLoaderView.setStatus(LoaderView.Status.NORMAL);
                        setSwipeRefreshLoadedState();

                        // Empty first load without a restart shows the plain empty view; an empty
                        // restart (refresh or search) shows the no_related_content message; any
                        // other empty page marks the footer END; a non-empty page is appended.
                        if (tempPage == null && page == 1 && (selectorModels == null || selectorModels.size() <= 0))
                        {
                            showStatusView(LoaderView.Status.EMPTY);
                        }
                        else if(tempPage != null && tempPage == 1 && (listDataResult == null || selectorModels == null || selectorModels.isEmpty()))
                        {
                            if (!TextUtils.isEmpty(mKeyword))
                            {
                                showStatusView(LoaderView.Status.EMPTY,UITools.getLocaleTextResource(R.string.no_related_content));
                            }
                            else
                            {
                                showStatusView(LoaderView.Status.EMPTY,UITools.getLocaleTextResource(R.string.no_related_content));
                            }
                        }
                        else if(selectorModels == null || selectorModels.isEmpty())
                        {
                            // END stops further automatic loads from the footer until a refresh or
                            // search resets it.
                            mMoreLoaderView.setStatus(LoaderView.Status.END);
                            notifyDataSetChangedFirst();
                        }
                        else
                        {
                            // Example: a search calls loadData(1) and gets 10 rows, so the list is
                            // cleared, page is set to 1 and then advanced to 2, and the next
                            // footer bind requests page 2.
                            if (tempPage != null && tempPage == 1)
                            {
                                mRecyclerView.scrollToPosition(0);
                                mYourGroupAdapter.clearData();
                                page = tempPage;
                            }
                            page++;
                            showContentView();
                            mYourGroupAdapter.addDataList(selectorModels);
                            notifyDataSetChangedFirst();
                        }

                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        mMoreLoaderView.setStatus(LoaderView.Status.RELOAD);
                        setSwipeRefreshLoadedState();
                        // The full-screen reload view is shown only when nothing has loaded yet;
                        // otherwise existing rows stay and the footer shows RELOAD.
                        if (mYourGroupAdapter.getItemCount() == 0)
                        {
                            showStatusView(LoaderView.Status.RELOAD);
                        }
                        LogPrint.debug("");
                    }

                    @Override
                    public void onComplete()
                    {

                    }
                });
    }


    /**
     * Row holder for one group: a checkbox and a name bound to the SelectorModel it shows.
     */
    private class YourGroupViewAdapter extends RecyclerView.ViewHolder
    {
        private CheckedTextView mCheckedStatusView;
        private TextView mNameView;
        private TextView mMemoView;
        private SelectorModel mModel;


        public YourGroupViewAdapter(Context context)
        {
            super(LayoutInflater.from(context).inflate(R.layout.account_your_group_view_holder_layout,null));
            // Inflating with a null parent gives no layout params, so width is forced to match the
            // list.
            if (this.itemView.getLayoutParams() == null)
                this.itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        {
            // Instance initializer runs right after the super constructor has set itemView, so the
            // child views can be looked up here.
            init();
        }


        private void init()
        {
            mCheckedStatusView = itemView.findViewById(R.id.checked_view);
            mNameView = itemView.findViewById(R.id.name_view);
            mMemoView = itemView.findViewById(R.id.memo_view);
            itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Requests the opposite of the shown checkbox state; the adapter updates the
                    // map and rebinds rather than the row toggling itself.
                    mYourGroupAdapter.resetSelectedStatus(mModel,!mCheckedStatusView.isChecked());
                }
            });
        }

        public void setModel(SelectorModel model,Boolean isCheck)
        {
            Boolean checked = isCheck;
            // A null flag is treated as unchecked.
            if (checked == null) checked = false;
            this.mModel = model;
            mNameView.setText(this.mModel.getName());
            mCheckedStatusView.setChecked(checked);
        }


    }

    @Override
    public void onClick(View view)
    {

        int viewId = view.getId();
        if (viewId == R.id.back_view)
        {
            finish();
        }

    }

    /**
     * Hides the footer when the whole list fits on screen and shows it when the list scrolls.
     */
    public void notifyDataSetChangedFirst()
    {
        // Fewer than two items means only the footer or nothing, so there is nothing to measure.
        if (mYourGroupAdapter.getItemCount() < 2) return;
        int firstitem = layoutManager.findFirstVisibleItemPosition();
        int lastitem =layoutManager.findLastVisibleItemPosition();
        // Example: 3 rows plus footer, first visible 0 with its top at 0 or below, and last
        // visible 3, means everything fits.
        if (firstitem == 0 && (layoutManager.getChildAt(0)).getTop() >= 0 && lastitem >= mYourGroupAdapter.getItemCount() - 1)
        {
            if (mMoreLoaderView.getVisibility() != View.INVISIBLE)
            {
                mMoreLoaderView.setVisibility(View.INVISIBLE);
                // Setting END here keeps a later bind of the hidden footer from loading another
                // page.
                mMoreLoaderView.setStatus(LoaderView.Status.END);
            }
        }
        else
        {
            if (mMoreLoaderView.getVisibility() != View.VISIBLE)
            {
                mMoreLoaderView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Mixed list adapter: SelectorModel rows, the LoaderView footer, and a blank fallback row.
     */
    private class YourGroupAdapter extends RecyclerView.Adapter
    {

        /**
         * Holds SelectorModel rows with the footer at the end; addDataList keeps the footer last.
         */
        List<Object> mDataList = new LinkedList<>();
        /**
         * Checked models keyed by model object; lookups by id go through isSelected.
         */
        public HashMap<SelectorModel,Boolean> mSelectedDataList = new HashMap<>();

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {

            // View type 1 wraps the shared footer view itself, so a single footer instance exists.
            if (viewType == 0)
                return new YourGroupViewAdapter(getBaseActivity());
            else if (viewType == 1)
                return new RecyclerView.ViewHolder(mMoreLoaderView) {};
            return new RecyclerView.ViewHolder(new View(getContext()))
            {
                @Override
                public String toString()
                {
                    return super.toString();
                }
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
        {

            int viewType  = getItemViewType(position);

            if (viewType == 0 )
            {
                YourGroupViewAdapter viewAdapter = (YourGroupViewAdapter) holder;
                viewAdapter.setModel(((SelectorModel )mDataList.get(position)),isSelected(((SelectorModel )mDataList.get(position)).getId()) != null ? true : false);
            }
            else
            {
                // Scrolling the footer into view with status NORMAL is what triggers the next-page
                // load.
                if (mMoreLoaderView.getStatus() == LoaderView.Status.NORMAL)
                {
                    loadData();
                }
                // 如果是上拉加载
                else if(mMoreLoaderView.getStatus() == LoaderView.Status.LOADING || mMoreLoaderView
                        .getStatus() == LoaderView.Status.RELOAD)
                {

                }
                else
                    notifyDataSetChangedFirst();
            }
        }



        /**
         * Linear scan over the keys for one with the given id whose value is true; returns that
         * stored key, or null when none matches or the id is empty.
         */
        public SelectorModel isSelected(String id)
        {
            if (mSelectedDataList == null || mSelectedDataList.isEmpty() || TextUtils.isEmpty(id)) return null;
            Iterator<SelectorModel> iterator = mSelectedDataList.keySet().iterator();
            while (iterator.hasNext())
            {
                SelectorModel selectorModel = iterator.next();
                if (selectorModel == null) continue;
                if (id.equals(selectorModel.getId()) && mSelectedDataList.get(selectorModel)) return selectorModel;
            }
            return null;
        }

        public void clearData()
        {
            if (mDataList == null) return;
            mDataList.clear();
        }

        public void clearSelectedData()
        {
            // Returns early when nothing is selected, so no needless rebind happens.
            if (mSelectedDataList == null || mSelectedDataList.size() <=0) return;
            mSelectedAreaFragment.clear();
            mSelectedDataList.clear();
            notifyDataSetChanged();
        }

        public void addDataList(List<SelectorModel> lists)
        {
            if (lists == null || lists.isEmpty()) return;
            if (mDataList == null) mDataList = new LinkedList();
            // The footer is removed and re-added around the new rows so it stays the last item.
            mDataList.remove(mMoreLoaderView);
            for (int i = 0;i < lists.size();i++)
            {
                SelectorModel model = lists.get(i);
                model.setTalkWithType(2);
                mDataList.add(model);
            }
            mDataList.add(mMoreLoaderView);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount()
        {
            return mDataList == null ? 0 : mDataList.size();
        }

        public void resetSelectedStatus(SelectorModel smodel, boolean isSelected) {
            if (smodel == null) return;
            // Adds only when no entry with this id is already checked, which avoids duplicate
            // chips and keys.
            if (isSelected && mYourGroupAdapter.isSelected(smodel.getId()) == null)
            {
                mSelectedDataList.put(smodel,isSelected);
                mSelectedAreaFragment.addChoose(smodel);
            }
            else if(!isSelected)
            {
                mSelectedAreaFragment.removeChoose(smodel);
                // Removes the stored key found by id, since smodel may be a different object with
                // the same id.
                Boolean wasSelected = mSelectedDataList.remove(mYourGroupAdapter.isSelected(smodel.getId()));
                // If nothing was removed by id, it looks up the list row with the same id and
                // removes that object as a key instead.
                if (wasSelected == null || wasSelected == false)
                {
                    SelectorModel model = null;

                    if (mDataList != null)
                    {

                        Iterator iterator = mDataList.iterator();
                        while (iterator.hasNext())
                        {
                            Object obj = iterator.next();

                            if (!(obj instanceof SelectorModel))
                            {
                                continue;
                            }
                            SelectorModel selectorModel = (SelectorModel) obj;
                            if (selectorModel.getId().equals(smodel.getId()))
                            {
                                model = (SelectorModel)obj;
                                break;
                            }
                        }
                        if (model != null) mSelectedDataList.remove(model);
                    }
                }
            }
            notifyDataSetChanged();
        }





        public ArrayList<SelectorModel> getSelectorModel()
        {

            // Returns null, not an empty list, when nothing is selected.
            if (mSelectedDataList == null || mSelectedDataList.size() <=0) return null;
            ArrayList<SelectorModel> selectorModels = new ArrayList<>();
            Iterator<SelectorModel> iterator = mSelectedDataList.keySet().iterator();
            while (iterator.hasNext())
            {
                SelectorModel selectorModel = iterator.next();
                if (mSelectedDataList.get(selectorModel))
                {
                    selectorModels.add(selectorModel);
                }
            }
            return selectorModels;
        }

        @Override
        public int getItemViewType(int position)
        {
            // Type 0 is a group row, 1 the footer, 2 any other entry.
            if (mDataList.get(position) instanceof SelectorModel)
                return 0;
            else if(mDataList.get(position) instanceof LoaderView)
                return 1;
            return 2;
        }
    }
}
