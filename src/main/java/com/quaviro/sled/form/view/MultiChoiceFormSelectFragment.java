/*
 * Full-screen picker for a multi-choice form item. It is started with the model under
 * "formItemModel" and an optional "title". It lists the model's key/value pairs in a paged list
 * with refresh disabled and a search bar as the list header, and every text change reloads the
 * rows, keeping only pairs whose display text contains the search text. Tapping a row flips its
 * tick and adds or removes its key in the model's value list. On back press the whole value list
 * is returned as a RESULT_OK result under "value", which MultiChoiceFormItemView reads.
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
import com.quaviro.sled.model.form.MultiChoiceFormItemModel;
import com.quaviro.sled.util.KeyValuePair;
import com.quaviro.sled.util.OObject;
import com.quaviro.sled.view.PageRefreshListView;
import com.quaviro.sled.view.RefreshListView;
import com.quaviro.sled.view.SearchBarView;
import com.quaviro.sled.view.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class MultiChoiceFormSelectFragment extends CMBaseFragment {

    protected View backView;
    protected ViewGroup listLayout;
    protected PageRefreshListView refreshListView;
    protected ListView listView;
    protected SearchBarView searchBarView;

    protected MultiChoiceFormItemModel formItemModel;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.form_choice_select_fragment, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Intent intent = this.getIntent();
        String title = intent.getStringExtra("title");
        // A missing or empty title keeps the head bar's default text.
        if (!TextUtils.isEmpty(title)){
            headBarTitleView.setText(title);
        }
        // Read before bindListView, because loadDataing builds the rows from this model.
        formItemModel = (MultiChoiceFormItemModel)intent.getSerializableExtra("formItemModel");
        bindListView();
    }

    @Override
    public boolean onBackPressedIntercept() {
        Intent intent = new Intent();
        // The result code here is always RESULT_OK, so leaving by back press returns the current
        // list even if nothing changed.
        intent.putExtra("value", formItemModel.getValue());
        setResult(Activity.RESULT_OK, intent);
        return super.onBackPressedIntercept();
    }

    @Override
    protected void initViews() {
        super.initViews();
        backView = findViewById(R.id.back_view);
        listLayout = (ViewGroup)findViewById(R.id.list_layout);
        refreshListView = createListView();
        // Pull-to-refresh is off, so rows change only through loadData calls.
        refreshListView.setDisableRefresh(true);
        listLayout.addView(refreshListView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        listView = new ListView(getActivity());
        refreshListView.addListView(listView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        ViewUtil.initListViewStyle(listView);

        searchBarView = new SearchBarView(getActivity());
        searchBarView.setHint(getString2(R.string.search));
        // Added as a header view, so the search bar scrolls with the rows instead of staying
        // fixed.
        listView.addHeaderView(searchBarView);


    }

    @Override
    protected void initListeners() {
        super.initListeners();
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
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
                // Every edit reruns loadDataing with the new text, with no delay between
                // keystrokes.
                refreshListView.loadData();
            }
        });
    }

    protected PageRefreshListView createListView(){
        PageRefreshListView refreshListView = new PageRefreshListView(getActivity()){
            {
                this.setPageSize(999);
            }
            @Override
            protected List loadDataing(OObject<Object> extraObject) throws Exception {
                // Rows are rebuilt from the model on each load, and each tick comes from the value
                // list, so ticks survive filtering. For example, data {1:"Red",2:"Green"}, value
                // ["2"] and search "Re" give one unchecked row, Red.
                List<Object> data = new ArrayList<>();
                ArrayList<String> value = formItemModel.getValue();
                String searchText = searchBarView.getText().toString();
                for (KeyValuePair<String,String> pair : formItemModel.getData()){
                    // An empty search keeps every pair. Otherwise String.contains is a
                    // case-sensitive substring test, so "re" would not match "Red".
                    if (TextUtils.isEmpty(searchText) || pair.getValue().contains(searchText)) {
                        MultiChoiceFormSelectListItemView.CheckKeyValuePair checkPair = new MultiChoiceFormSelectListItemView.CheckKeyValuePair(pair.getKey(), pair.getValue());
                        checkPair.isChecked = value.contains(pair.getKey());
                        data.add(checkPair);
                    }
                }
                return data;
            }
        };

        refreshListView.setOnRefreshListioner(new RefreshListView.OnRefreshListioner() {
            @Override
            public void onRefresh() {
            }
        });
        return refreshListView;
    }



    protected void bindListView(){
        refreshListView.setAdapter(refreshListView.new BaseAdapter(){

            @Override
            protected int getPaddingLeftDip() {
                return 44;
            }

            @Override
            public View getView2(int position, View convertView, ViewGroup parent) {
                // View type 0 is a data row. Every other view type is left to the base adapter.
                if (getItemViewType(position) == 0) {
                    MultiChoiceFormSelectListItemView.CheckKeyValuePair model = (MultiChoiceFormSelectListItemView.CheckKeyValuePair) getItem(position);
                    if(convertView==null){
                        // A new item view is made only when there is no convertView to reuse. Its
                        // onClick reads this.model, which setModel replaces on each reuse, so a
                        // recycled view edits the key of the row it currently shows.
                        convertView = new MultiChoiceFormSelectListItemView(getActivity()){
                            @Override
                            protected void onClick() {
                                super.onClick();
                                ArrayList<String> value = formItemModel.getValue();
                                // super.onClick has already flipped isChecked, so true here means
                                // the row was just ticked.
                                if (this.model.isChecked){
                                    value.add(this.model.getKey());
                                }else{
                                    value.remove(this.model.getKey());
                                }
                            }
                        };
                    }
                    MultiChoiceFormSelectListItemView itemView = (MultiChoiceFormSelectListItemView)convertView;
                    itemView.setModel(model);

                } else {
                    convertView = super.getView2(position, convertView, parent);
                }
                return convertView;
            }
        });
        // First load, after the adapter is in place.
        refreshListView.loadData();
    }





}
