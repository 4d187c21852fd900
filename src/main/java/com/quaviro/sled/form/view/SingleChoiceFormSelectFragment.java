/*
 * Shows the choices held by a SingleChoiceFormItemModel as a searchable list, lets the user select
 * or clear one choice, and returns the selected key when the screen is left. onViewCreated reads
 * the title and the model from the intent, then bindListView attaches the row adapter and starts
 * the first load. Each search edit reloads the list, and loadDataing filters the model's full
 * key/value data by the current text. A row click writes its key into the shared model and redraws
 * every row. On back, the model's current value is sent to the caller with RESULT_OK.
 */
package com.quaviro.sled.form.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quaviro.sled.common.R;
import com.quaviro.sled.fragment.CMBaseFragment;
import com.quaviro.sled.model.form.SingleChoiceFormItemModel;
import com.quaviro.sled.util.KeyValuePair;
import com.quaviro.sled.util.OObject;
import com.quaviro.sled.view.PageRefreshListView;
import com.quaviro.sled.view.RefreshListView;
import com.quaviro.sled.view.SearchBarView;
import com.quaviro.sled.view.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class SingleChoiceFormSelectFragment extends CMBaseFragment
{
	protected View backView;
	protected ViewGroup listLayout;
	protected PageRefreshListView refreshListView;
	protected ListView listView;
	protected SearchBarView searchBarView;
	
	/**
	 * Shared by loading, rendering and clicks: getData supplies the choices, and getValue is the
	 * selected key that row clicks change in place and that is returned on back.
	 */
	protected SingleChoiceFormItemModel formItemModel;
 	
	@Override
	protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.form_choice_select_fragment, null);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		
		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		if(!TextUtils.isEmpty(title)) {
			headBarTitleView.setText(title);
		}
		// Must be assigned before bindListView, because loading reads its data and rows compare
		// against its value.
		formItemModel = (SingleChoiceFormItemModel)intent.getSerializableExtra("formItemModel");
		
		bindListView();
	}
	
	@Override
	public boolean onBackPressedIntercept()
	{
		Intent backIntent = new Intent();
		// May be null if the user cleared the selection; RESULT_OK is sent even when nothing was
		// changed.
		backIntent.putExtra("value", formItemModel.getValue());
		setResult(Activity.RESULT_OK, backIntent);
		
		return super.onBackPressedIntercept();
	}
	
	@Override
	protected void initViews()
	{
		super.initViews();
		
		backView = findViewById(R.id.back_view);
		listLayout = (ViewGroup)findViewById(R.id.list_layout);
		
		refreshListView = createListView();
		// Pull-to-refresh is off; the list reloads only on the first load and on search text
		// changes.
		refreshListView.setDisableRefresh(true);
		listLayout.addView(refreshListView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		listView = new ListView(getActivity());
		refreshListView.addListView(listView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		ViewUtil.initListViewStyle(listView);
		
		searchBarView = new SearchBarView(getActivity());
		searchBarView.setHint(getString2(R.string.search));
		// Added as a list header, so the search bar scrolls with the choices.
		listView.addHeaderView(searchBarView);
    }

	@Override
	protected void initListeners()
	{
		super.initListeners();
		
		backView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});
		
		searchBarView.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}
			@Override
			public void afterTextChanged(Editable s)
			{
				// Every edit, including clearing the text, re-filters the whole choice list from
				// scratch.
				refreshListView.loadData();
			}
		});
	}
	
	protected PageRefreshListView createListView()
	{
		PageRefreshListView refreshListView = new PageRefreshListView(getActivity())
		{{
			setPageSize(999);
		}

			@Override
			protected List<Object> loadDataing(OObject<Object> extraObject) throws Exception
			{
				List<Object> listDatas = new ArrayList<>();
				String text = searchBarView.getText().toString();
				for(KeyValuePair<String, String> kvp : formItemModel.getData()) {
					// Empty search text keeps every pair; otherwise only values containing the
					// text as a case-sensitive substring are kept, and keys are not searched.
					// Example: text "ab" keeps "cab" but drops "Abc".
					if (!TextUtils.isEmpty(text) && !kvp.getValue().contains(text)) {
						continue;
					}
					listDatas.add(kvp);
				}
				return listDatas;
			}

		};
		
		refreshListView.setOnRefreshListioner(new RefreshListView.OnRefreshListioner()
		{
			@Override
			public void onRefresh()
			{
			}
		});
		
		return refreshListView;
	}
	
	protected void bindListView()
	{
		PageRefreshListView.BaseAdapter pageRefreshAdapter = refreshListView.new BaseAdapter()
		{
			@Override
			protected int getPaddingLeftDip()
			{
				return 15;
			}

			@Override
			public View getView2(int position, View convertView, ViewGroup parent)
			{
				// Only type-0 rows hold KeyValuePair choices; any other type is rendered by the
				// base adapter.
				if(getItemViewType(position) != 0)
					return super.getView2(position, convertView, parent);
				
				final KeyValuePair<String, String> kvp = (KeyValuePair<String, String>) getItem(position);

				final View view;
				if(convertView != null)
					view = convertView;
				else
					view = inflater.inflate(R.layout.form_single_choice_select_list_item_view, null);
				
				TextView textView = view.findViewById(R.id.text_view);
				View checkedView = view.findViewById(R.id.checked_view);

				textView.setText(kvp.getValue());
				
				// A row is checked when its key equals the model value; keys must be non-null
				// because equals is called on them.
				if(kvp.getKey().equals(formItemModel.getValue())) {
					textView.setTextColor(getResources().getColor(com.quaviro.sled.common.R.color.common_bg));
					checkedView.setVisibility(View.VISIBLE);
				} else {
					textView.setTextColor(Color.BLACK);
					checkedView.setVisibility(View.INVISIBLE);
				}

				// The listener is set again on every bind, so a recycled view always acts on its
				// current pair.
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping the selected row clears the value to null; tapping another row
						// replaces the previous key, and the full redraw removes the old check
						// mark.
						if(kvp.getKey().equals(formItemModel.getValue()))
							formItemModel.setValue(null);
						else
							formItemModel.setValue(kvp.getKey());
						notifyDataSetChanged();
					}
				});
				
				return view;
			}
		};
		
		refreshListView.setAdapter(pageRefreshAdapter);
		// First load, run after the adapter is set so the loaded pairs have somewhere to go.
		refreshListView.loadData();
	}

}
