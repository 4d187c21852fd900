/*
 * Shows a searchable list of rows for a cascade-option form item and lets the user pick one,
 * sending the picked value back when they go back. onViewCreated reads the title and the
 * formItemModel from the launching Intent, then binds the adapter and starts the first load. While
 * allData is null, each load asks the model for one page of 50 rows matching the current search
 * text. Once an unfiltered load ends with the loader in EMPTY or END, the rows are kept in
 * allData, and later searches filter that copy locally and case-insensitively by the title field.
 * Pull-to-refresh clears both the model's cache and allData.
 */
package com.quaviro.sled.form.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.quaviro.sled.common.R;
import com.quaviro.sled.fragment.CMBaseFragment;
import com.quaviro.sled.model.form.CascadeOptionFormItemModel;
import com.quaviro.json.JsonUtil;
import com.quaviro.sled.util.OObject;
import com.quaviro.sled.view.LoaderView;
import com.quaviro.sled.view.PageRefreshListView;
import com.quaviro.sled.view.RefreshListView;
import com.quaviro.sled.view.SearchBarView;
import com.quaviro.sled.view.ViewUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CascadeOptionFormSelectFragment extends CMBaseFragment {
    protected View backView;
    protected ViewGroup listLayout;
    protected PageRefreshListView refreshListView;
    protected ListView listView;


    protected CascadeOptionFormItemModel formItemModel;
    protected SearchBarView searchBarView;
    /**
     * Null until a full unfiltered list has been loaded; then it holds the JSONObject rows
     * (without the loader row), and loadDataing filters it instead of calling the model.
     */
    private List<Object> allData;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.form_choice_select_fragment, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        if(!TextUtils.isEmpty(title)) {
            headBarTitleView.setText(title);
        }
        // Must be set before bindListView, because loadDataing and every row view read field names
        // and the selection from this model.
        formItemModel = (CascadeOptionFormItemModel) intent.getSerializableExtra("formItemModel");

        bindListView();
    }

    @Override
    public boolean onBackPressedIntercept() {
        Intent intent = new Intent();
        // Sends the model's current value under "value", as changed by row clicks, with RESULT_OK
        // whether or not the selection changed.
        intent.putExtra("value", formItemModel.getValue());
        setResult(Activity.RESULT_OK, intent);
        return super.onBackPressedIntercept();
    }

    @Override
    protected void initViews() {
        super.initViews();
        backView = findViewById(R.id.back_view);
        listLayout = (ViewGroup) findViewById(R.id.list_layout);
        {
            refreshListView = createListView();
            listLayout.addView(refreshListView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            listView = new ListView(getActivity());
            refreshListView.addListView(listView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            ViewUtil.initListViewStyle(listView);
        }

        searchBarView = new SearchBarView(getActivity());
        searchBarView.setHint(getString2(R.string.search));
        // The search bar is a list header, so it scrolls with the rows rather than staying fixed
        // above them.
        listView.addHeaderView(searchBarView);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CascadeOptionFormSelectFragment.this.onBackPressed();
            }
        });
        searchBarView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit restarts loading from page 1. With allData cached this only refilters
                // in memory; otherwise each keystroke asks the model again.
                refreshListView.loadData();
            }
        });

    }

    protected PageRefreshListView createListView() {
        PageRefreshListView refreshListView = new PageRefreshListView(getActivity()) {
            // Per-load state: curPage counts pages within one load, and searchText is captured in
            // loadData so every page of that load uses the same query even if typing continues.
            int curPage;
            String searchText;
            @Override
            public void loadData() {
                curPage = 1;
                // Model pages are 50 rows. With a cached list, loadDataing returns every match at
                // once, so the page size is raised to Integer.MAX_VALUE.
                setPageSize(allData == null ? 50 : Integer.MAX_VALUE);
                searchText = searchBarView.getText().toString();
                super.loadData();
            }

            @Override
            protected List<Object> loadDataing(OObject<Object> extraObject) throws Exception {
                List<Object> result = new ArrayList<>();
                if(allData == null) {
                    // Example: the first load uses curPage 1 and pageSize 50. loadDataAfter then
                    // moves curPage to 2 for the next page.
                    JSONArray data = formItemModel.getListData(curPage, pageSize, searchText);
                    int len = data.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject jsonObject = data.getJSONObject(i);
                        result.add(jsonObject);
                    }
                } else if(TextUtils.isEmpty(searchText)) {
                    result.addAll(allData);
                } else {
                    // Both sides are lowercased, so "ab" matches the title "Lab". Rows whose title
                    // field is missing or empty never match a non-empty search.
                    String lowerCaseSearchText = searchText.toLowerCase();
                    for (Object o : allData) {
                        JSONObject jsonObject = (JSONObject) o;
                        String title = JsonUtil.getString(jsonObject, formItemModel.getRefEntityTitleField(), "");
                        if(!TextUtils.isEmpty(title) && title.toLowerCase().contains(lowerCaseSearchText)) {
                            result.add(o);
                        }
                    }
                }
                return result;
            }

            @Override
            protected void loadDataAfter(List<Object> data, Exception e, OObject<Object> extraObject) {
                super.loadDataAfter(data, e, extraObject);
                if(data != null) {
                    // curPage only advances when data came back, so a failed load asks for the
                    // same page again.
                    curPage++;
                }

                // Once the unfiltered list is fully loaded, keep it so later searches filter locally
                if(TextUtils.isEmpty(searchText) && (loader.getStatus() == LoaderView.Status.EMPTY || loader.getStatus() == LoaderView.Status.END)) {
                    // dataList also contains the loader row, so the clone has that row removed to
                    // leave only JSONObject rows for local filtering.
                    allData = (List) dataList.clone();
                    allData.remove(loader);
                }
            }
        };
        refreshListView.setOnRefreshListioner(new RefreshListView.OnRefreshListioner() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh clears the model's cache and the in-memory list before
                // reloading, so rows are fetched from the server again.
                formItemModel.clearThisCache();
                allData = null;
                refreshListView.loadData();
            }
        });
        return refreshListView;
    }

    protected void bindListView() {
        refreshListView.setAdapter(refreshListView.new BaseAdapter() {
            @Override
            protected int getPaddingLeftDip() {
                return 15;
            }



            @Override
            public View getView2(int position, View convertView, ViewGroup parent) {
                // View types other than 0 are drawn by the base adapter; type 0 is a JSONObject
                // data row.
                if (getItemViewType(position) != 0) {
                    convertView = super.getView2(position, convertView, parent);
                } else {
                    JSONObject model = (JSONObject) getItem(position);
                    if (convertView == null) {
                        // After a click the whole adapter is notified, so every visible row
                        // rechecks its mark against the model. Selecting one row therefore
                        // unchecks the one picked before.
                        CascadeOptionFormSelectListItemView itemView = new CascadeOptionFormSelectListItemView(getActivity()) {
                            @Override
                            protected void onClick() {
                                super.onClick();
                                notifyDataSetChanged();
                            }
                        };
                        itemView.setCascadeOptionFormItemModel(formItemModel);
                        convertView = itemView;
                    }

                    CascadeOptionFormSelectListItemView itemView = (CascadeOptionFormSelectListItemView) convertView;
                    // Recycled views are rebound here, and setModel refreshes both the text and
                    // the check mark.
                    itemView.setModel(model);
                }

                return convertView;
            }
        });
        refreshListView.loadData();
    }
}
